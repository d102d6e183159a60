package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.notif.impl.MailService;

import java.util.ArrayList;
import java.util.HashMap;

public class Notification {
	private static final String NP_NOTIF_SUBJECT = "HPE NetworkProtector Notification";

	public static enum AttributeId {title, endPoint, entry, action};
	
	private final ArrayList<Object> attributes = new ArrayList<>();
	private final HashMap<AttributeId, Object> mustMatch = new HashMap<>();
	
	
	public Notification() {}
	
	/**
	 * Appends attribute to the notification message object. If an id is given, the pair of (id, attribute)
	 * will be added to the map used by matches() and getAttribute().
	 * @param attribute specified property
	 * @param id id of the attribute to be matched, or null
	 * @return previously assigned attribute 
	 */
	public Object addAttribute(Object attribute, AttributeId id) {
		attributes.add(attribute);
		if (id != null)
			return mustMatch.put(id, attribute);
		return null;
	}
	
	/**
	 * @param id
	 * @return mustMatch attribute assigned to the given id. Null is returned if no attribute is
	 * assigned for the given id.
	 */
	public Object getAttribute(AttributeId id) {
		return mustMatch.get(id);
	}
	
	/**
	 * Tests notification for equality of mustMatch properties with given notification.
	 * @param notification notification object
	 * @return true if all mustMatch attributes in this object are equal with the same attributes in the given notification object.
	 */
	public boolean matches(Notification notification) {
		for (AttributeId id: mustMatch.keySet()) {
			Object myAttribute = getAttribute(id);
			Object theirAttribute = notification.getAttribute(id);
			if (myAttribute != null && theirAttribute != null) {
				if (!myAttribute.equals(theirAttribute))
					return false;
			} else if (myAttribute != null || theirAttribute != null)
				return false;
		}
		return true;
	} 
	
	public String getSubject(long repetitionsCount) {
		String subject = NP_NOTIF_SUBJECT;
		Object attribute = getAttribute(AttributeId.title);
		if (attribute != null)
			subject = attribute.toString();
		if (repetitionsCount > 0) {
			subject += " [repeated " + repetitionsCount + " time(s)]";
		}
		return subject;
	}
	
	public String getText(long repetitionsCount) {
		StringBuilder text = new StringBuilder();
		for (Object attribute: attributes)
			if (attribute != null && (repetitionsCount == 0 || mustMatch.containsValue(attribute))) {
				String line = attribute.toString();
				if (!line.isEmpty())
					text.append(line).append('\n');
			}
		
		if (repetitionsCount > 0)
			text.append("Repeated ").append(repetitionsCount).append(" time(s).");
		
		return text.toString();
	}

	
	public boolean send(MailService svc, long repetitionsCount) {
		return svc.send(getSubject(repetitionsCount), getText(repetitionsCount));
	}

}
