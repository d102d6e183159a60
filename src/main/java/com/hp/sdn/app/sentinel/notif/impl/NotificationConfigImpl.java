/*
 * Holds the current SMTP account configuration, persists it to a JSON file through an async file
 * store, and keeps it in step across cluster nodes via application-context messages. Activation
 * registers three message handlers and a status listener, builds a ten-thread pool for the store
 * and loads the file. setEmailConfig saves locally and then broadcasts the encrypted encoding;
 * other nodes write that payload to their own file and reload it. When the local node turns ACTIVE
 * it posts a config request. The team leader answers with its config addressed to that node and
 * also broadcasts its web server index page, which receivers write locally.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.api.Id;
import com.hp.sdn.adm.system.SystemInformationListener;
import com.hp.sdn.adm.system.SystemInformationService;
import com.hp.sdn.app.sentinel.config.AsyncConfigStore;
import com.hp.sdn.app.sentinel.json.codec.SmtpAccountsCodec;
import com.hp.sdn.app.sentinel.messages.ConfigRequestToLeader;
import com.hp.sdn.app.sentinel.messages.EmailConfigEvent;
import com.hp.sdn.app.sentinel.messages.WebServerMsgSyncEvent;
import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.msg.MessageHandler;
import com.hp.sdn.app.sentinel.notif.NotificationConfig;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.svcs.app.FileConfigStore;
import com.hp.sdn.app.sentinel.utils.SentinelCrypto;
import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.dcord.Node;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link NotificationConfig} service.
 */
@Component
@Service
public class NotificationConfigImpl implements NotificationConfig {

    private static final Logger LOG = LoggerFactory
        .getLogger(NotificationConfigImpl.class);

    /**
     * Index page read by the leader in ConfigRequestToLeaderhandler and overwritten on receiving
     * nodes by WebServerMsgSyncHandler.
     */
    private String INDEX_FILE = "/opt/networkprotector/webserver/config/index.html";

    /**
     * Static, so one flag is shared by every instance in the process.
     */
    private static boolean isEncrypted = false;

    /**
     * Injected through bindAppCtx and cleared by unbindAppCtx; volatile so handler threads see the
     * current reference.
     */
    @Reference
    volatile ApplicationContext appCtx;

    public static boolean getIsEncrypted() {
        return isEncrypted;
    }

    public static synchronized void setIsEncrypted(boolean encrypt) {
        isEncrypted = encrypt;
    }

    private final SmtpAccountsCodec cdc = new SmtpAccountsCodec();
    /**
     * The handler instances are kept so stop() can remove the same objects that activate() added.
     */
    private EmailConfigChangeHandler ech = new EmailConfigChangeHandler();
    private ConfigRequestToLeaderhandler reqHandler = new ConfigRequestToLeaderhandler();
    private WebServerMsgSyncHandler wsHandler = new WebServerMsgSyncHandler();

    public static final String MAIL_ACCOUNTS_NAME
        = "com.hp.sdn.app.sentinel.mail.MailAccountsStore";

    /**
     * Used both by the file store and by EmailConfigChangeHandler, which writes the file directly
     * before reloading through the store.
     */
    private static String EMAIL_CFG_FILE = "/opt/sdn/config/npemailconfig.json";
    AsyncConfigStore<SmtpAccount> emailCfgFileStore;
    /**
     * Starts as a default account so readers have one before loading. It is volatile because mail
     * threads read it while handlers and setEmailConfig replace it.
     */
    private volatile SmtpAccount account = new SmtpAccount();

    @Reference
    volatile SystemInformationService sysInfoSvc;
    private NodeStatusChangeListener statusChangeListener;
    private Id<SystemInformation,UUID> localSysid;
    private ExecutorService es;

    /**
     * The status listener compares against localSysid, which is captured here after registration,
     * and start() loads the config after every handler is in place.
     */
    @Activate
    protected void activate() {
        appCtx.addHandler(EmailConfigEvent.class, ech);
        appCtx.addHandler(ConfigRequestToLeader.class, reqHandler);
        appCtx.addHandler(WebServerMsgSyncEvent.class, wsHandler);
        statusChangeListener = new NodeStatusChangeListener();
        sysInfoSvc.register(statusChangeListener);
        localSysid = sysInfoSvc.getSystem().getId();
        start();
        LOG.info("NotifiactionConfig service ACTIVATED");
    }

    /**
     * The pool must exist before the store is created, and the load is synchronous, so the account
     * is set when start() returns.
     */
    public void start() {
        es = Executors.newFixedThreadPool(10);
        this.emailCfgFileStore = FileConfigStore.create(
            es,
            new EmailConfigSerializer(),
            new File(EMAIL_CFG_FILE));
       loadEmailConfig();
    }

    @Deactivate
    protected void deactivate() {
        stop();
    }

    /**
     * Undoes activate() in the same order. shutdown lets already submitted store tasks finish but
     * accepts no new ones.
     */
    public void stop() {
        sysInfoSvc.unregister(statusChangeListener);
        appCtx.removeHandler(EmailConfigEvent.class, ech);
        appCtx.removeHandler(ConfigRequestToLeader.class, reqHandler);
        appCtx.removeHandler(WebServerMsgSyncEvent.class, wsHandler);
        es.shutdown();
    }

    /**
     * A null load result falls back to a default account. An exception keeps whatever account was
     * already held and is only logged.
     */
    private void loadEmailConfig() {
        try {
            LOG.info("Loading email config from file");
            this.account = this.emailCfgFileStore.loadSync();
            if (null == this.account) {
                this.account = new SmtpAccount();
            }
        } catch (Exception e) {
            LOG.error("Unable to read email config from file {}", e);
        }
    }

    @Override
    public SmtpAccount getEmailConfig() {
        return this.account;
    }

    /**
     * The file is saved first; only after a successful save is the in-memory account replaced and
     * the change broadcast. A save failure returns false and posts nothing.
     */
    @Override
    public boolean setEmailConfig(SmtpAccount account) {
        try {
            this.emailCfgFileStore.saveSync(account);
            this.account = account;
        } catch (Exception e) {
            LOG.error("Unable to save email config to file {}", e);
            return false;
        }
        appCtx.post(new EmailConfigEvent(EmailConfigEvent.Type.EMAIL_CONFIG_CHANGED, getEncryptedLocalCfg(account)));
        return true;
    }


    /**
     * Encodes the account, then encrypts the text. A null account, or an encryption failure,
     * yields an empty string, which is then posted as the payload.
     */
    public String getEncryptedLocalCfg(SmtpAccount accountToEncrypt) {
        String accountInfo = "";
        if (accountToEncrypt == null) {
            return accountInfo;
        }

        String decryptedAccountInfo = cdc.encode(accountToEncrypt,false);
        try {
            accountInfo = SentinelCrypto.encrypt(decryptedAccountInfo);
        } catch (GeneralSecurityException e) {
            LOG.error("error encrypting the emailconfig before sending to appctx for other nodes - {}", e);
        }
        return accountInfo;
    }

    /**
     * unbind clears the field only when it still holds the service being unbound, so a late unbind
     * of an old service cannot wipe a newer binding.
     */
    protected void bindAppCtx(ApplicationContext appCtx) {
        this.appCtx = appCtx;
    }

    protected void unbindAppCtx(ApplicationContext context) {
        if (this.appCtx == context) {
            this.appCtx = null;
        }
    }

    protected void bindSysInfoSvc(SystemInformationService sysInfoSvc) {
        this.sysInfoSvc = sysInfoSvc;
    }

    protected void unbindSysInfoSvc(SystemInformationService service) {
        if (this.sysInfoSvc == service) {
            this.sysInfoSvc = null;
        }
    }


    /**
     * Applies config broadcast by other nodes; events from the local node are ignored because the
     * sender already saved its own file. Failback events are applied only on the node whose
     * address equals getDestNodeIP, so a leader's targeted reply does not overwrite other nodes.
     */
    private class EmailConfigChangeHandler implements MessageHandler<EmailConfigEvent> {

        @Override
        public void handle(EmailConfigEvent msg) {
            LOG.info("Recieved {}", msg.type());
            Node srcNode = msg.getNode();
            if (!srcNode.isLocal()) {

                boolean isOnFailback = msg.isOnFailback();
                if(isOnFailback) {
                    LOG.debug("Request is On Failback");
                    if(!msg.getDestNodeIP().equals(sysInfoSvc.getSystem().address())) {
                        LOG.debug("Msg not intended for this node.. So exiting the handler...");
                        return;
                    } else {
                        LOG.debug("Msg intended for this node. Hence proceeding");
                    }
                }

                String newEmailCfg = (String) msg.payload();

                try {
                    // The payload is written exactly as received, replacing the file, and then
                    // read back through the store. Any failure leaves the in-memory account
                    // unchanged.
                    Files.write(Paths.get(EMAIL_CFG_FILE),
                                newEmailCfg.getBytes(Charset.forName("UTF-8"))
                               );
                    account = emailCfgFileStore.loadSync();
                    LOG.debug("Finished writing to the file");
                } catch(IOException e) {
                    LOG.error("Error while modifying the email config file");
                } catch(Exception e) {
                    LOG.error("Error while modifying the email config file");
                }

            }
        }
    }


    /**
     * Only the team leader answers, and only requests from other nodes. The reply is addressed to
     * the requester and flagged as failback, so EmailConfigChangeHandler on other nodes ignores
     * it.
     */
    private class ConfigRequestToLeaderhandler implements MessageHandler<ConfigRequestToLeader> {
            @Override
            public void handle(ConfigRequestToLeader msg) {
                LOG.info("Recieved {}", msg.type());
                Node srcNode = msg.getNode();
                if (!srcNode.isLocal() && appCtx.isTeamLeader()) {
                    EmailConfigEvent event = new EmailConfigEvent(EmailConfigEvent.Type.EMAIL_CONFIG_CHANGED, getEncryptedLocalCfg(account));
                    event.setDestNodeIP(srcNode.getHost().address());
                    event.setOnFailback(true);
                    LOG.debug("NotificationConfigImpl.EmailCfgRequestToLeaderHandler.handle() - Sending the updated config from leader to " +
                              srcNode.getHost().address());
                    appCtx.post(event);

                    //Getting the file path
                    Path filePath = Paths.get(INDEX_FILE);
                    // The page is rebuilt line by line with a newline after each line, so "a\r\nb"
                    // is sent as "a\nb\n".
                    StringBuffer redirectMessage = new StringBuffer();
                    BufferedReader br;

                    try {
                        br = Files.newBufferedReader(filePath, StandardCharsets.UTF_8);
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            redirectMessage.append(line).append('\n');
                        }
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    appCtx.post(new WebServerMsgSyncEvent(WebServerMsgSyncEvent.Type.WEBSERVER_MSG_SYNC, redirectMessage.toString()));
                }
            }
        }

        /**
         * Writes a remote node's index page payload over the local file, creating it when absent.
         * These events are not addressed to a node, so every receiving node applies them.
         */
        private class WebServerMsgSyncHandler implements MessageHandler<WebServerMsgSyncEvent> {

        @Override
        public void handle(WebServerMsgSyncEvent msg) {
            LOG.info("Recieved {}", msg.type());
            Node srcNode = msg.getNode();
            if (!srcNode.isLocal()) {
                String webServerMsg = (String) msg.payload();

                Path filePath = Paths.get(INDEX_FILE);

                try {
                    Files.write(filePath,
                                webServerMsg.getBytes("UTF-8"),
                                StandardOpenOption.CREATE,
                                StandardOpenOption.TRUNCATE_EXISTING);
                } catch (IOException e) {
                    LOG.error("Error while modifying the webserver config file");
                }

            }
        }
    }

    /**
     * Role changes are ignored; only the local node turning ACTIVE triggers a config request to
     * the leader.
     */
    private class NodeStatusChangeListener implements SystemInformationListener {

        public void onRoleChange(Id<SystemInformation, UUID> id, SystemRole role) {

        }
        public void onStatusChange(Id<SystemInformation, UUID> id, SystemStatus status) {
            LOG.debug("Entering NotificationConfigImpl::ClusterChangeListener.onStatusChange()");
            // The status of other nodes is ignored; localSysid is set in activate().
            if (localSysid.equals(id) && (status == SystemStatus.ACTIVE)) {
                LOG.debug("NotificationConfigImpl.ClusterChangeListener.onStatusChange() : Sending request to be handled by leader" + ConfigRequestToLeader.Type.CONFIG_REQUESTED);
                appCtx.post(new ConfigRequestToLeader(ConfigRequestToLeader.Type.CONFIG_REQUESTED, status.toString()));
            }
        }
    }
}
