/*
 * Links a save-to-engine dialog view to a save command; listeners copy each edited host, port,
 * user name, password and activate setting into the command. Approving runs a version query on the
 * upload executor with the same connection settings. If the engine cannot take the latest project
 * format, the save is refused; otherwise it executes. Every view update from that background work
 * goes through the Swing executor. The constructor registers listeners and fills in the default
 * host and port, and start clears the status before showing the view.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.engine.AuthorizationFailureException;
import com.sellenia.sitesurvey.engine.EngineProjectVersionCommand;
import com.sellenia.sitesurvey.engine.EngineSdkInterfaceException;
import com.sellenia.sitesurvey.engine.SaveToEngineCommand;
import com.sellenia.sitesurvey.engine.UnknownHostException;
import com.sellenia.survey.esx.EsxVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.concurrent.Executor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SaveToEnginePresenter {
    private final SaveToEngineView view;
    private final SaveToEngineCommand command;
    /**
     * Asks the engine which project version it accepts; prepare refills it from command's settings
     * before each save.
     */
    private final EngineProjectVersionCommand versionCommand;
    private final Executor uploadExecutor;
    private final Executor swingExecutor;

    public SaveToEnginePresenter(SaveToEngineCommand command, EngineProjectVersionCommand versionCommand,
            SaveToEngineView view, Executor uploadExecutor,
            Executor swingExecutor) {
        this.command = command;
        this.versionCommand = versionCommand;
        this.view = view;
        this.uploadExecutor = uploadExecutor;
        this.swingExecutor = swingExecutor;
        addHostChangeListener();
        addPortChangeListener();
        addApproveListener();
        addCancelListener();
        addActivateListener();
        addUserNameChangeListener();
        addPasswordChangeListener();
        // Defaults are set after the listeners exist, so if the view fires change events here,
        // they also reach the command.
        view.setHost(command.getDefaultHost());
        view.setPort(command.getDefaultPort());
    }

    private void addPasswordChangeListener() {
        view.addPasswordChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                passwordChanged();
            }
        });
    }

    public void passwordChanged() {
        command.setPassWord(view.getPassword());
    }

    private void addUserNameChangeListener() {
        view.addUserNameChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                userNameChanged();
            }
        });
    }

    public void userNameChanged() {
        command.setUserName(view.getUserName());
    }
    
    private void addActivateListener() {
        view.addActivateItemListener(new ItemListener() {  
            public void itemStateChanged(ItemEvent e) {
                setActive(e.getStateChange());
            }
        });
    }

    private void addHostChangeListener() {
        view.addHostChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                hostChanged();
            }
        });
    }

    private void addPortChangeListener() {
        view.addPortChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                portChanged();
            }
        });
    }

    private void addApproveListener() {
        view.addApproveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                approved();
            }
        });
    }

    private void addCancelListener() {
        view.addCancelListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled();
            }
        });
    }

    public void start() {
        view.setStatus("");
        view.show();
    }

    /**
     * SELECTED sets activate to true and DESELECTED to false; any other state value leaves the
     * command unchanged.
     */
    public void setActive(int state) {
        if(state == ItemEvent.DESELECTED) {
            command.setActivate(false);
        }
        if(state == ItemEvent.SELECTED) {
            command.setActivate(true);
        }
    }

    
    /**
     * Copies only host and port back into the view; user name, password and the activate setting
     * are not refreshed.
     */
    public void loadViewFromModel() {  
        view.setHost(command.getHost());
        view.setPort(command.getPort());
    }

    private void hostChanged() {
        command.setHost(view.getHost());
    }

    private void portChanged() {
        command.setPort(view.getPort());
    }

    /**
     * Returns right away after showing the progress indicator while the upload executor does the
     * work. The finally block queues hideProgressIndicator on every path, including the early
     * unsupported-version return.
     */
    private void approved() {
        uploadExecutor.execute(new Runnable() {
            public void run() {
                try {
                    prepare(versionCommand);
                    versionCommand.execute(); 
                    String engineSupportedprojectVersion = versionCommand.getVersion();
                    // A null version, or one that does not support EsxVersion.LATEST, stops here
                    // with a status message, so the save command never runs.
                    if(engineSupportedprojectVersion == null || !doesEngineSupportCurrentVersion(engineSupportedprojectVersion))
                    {                   
                        swingExecutor.execute(new Runnable() {
                            public void run() {                        
                                view.setStatus("Sellenia RTLS Controller does not support the current project file format.");
                            }
                        });
                        
                        return;
                    }                   

                    // Reached only after the version check passes; an EngineSdkInterfaceException
                    // from either command skips the success update below.
                    command.execute();

                    // On success the status is cleared, the view gets the version the command
                    // reports as saved, and the dialog closes.
                    swingExecutor.execute(new Runnable() {                       
                        public void run() {
                            view.setStatus("");
                            view.setSavedVersion(command.getSavedVersion());
                            view.hide();
                        }
                    });
                } catch (final EngineSdkInterfaceException e) {
                    swingExecutor.execute(new Runnable() {
                        public void run() {
                            handleEngineException(e);
                        }
                    });
                } finally {
                    swingExecutor.execute(new Runnable() {
                        public void run() {                            
                            view.hideProgressIndicator();
                        }
                    });
                }
            }
        });
        view.showProgressIndicator();
    }

    /**
     * More specific types are caught first. An unknown host, for example, gives the unknown-host
     * text, a colon and view.getHost(). Any other engine exception gives the UnableToSaveMessage
     * prefix with e.getDetails() in parentheses.
     */
    private void handleEngineException(EngineSdkInterfaceException ex) {
        // Rethrown so the status message can be chosen by exception type.
        try {
            throw ex;
        } catch (AuthorizationFailureException e) {
            view.setStatus(Messages.getString("SaveToEnginePresenter.authFailure")); //$NON-NLS-1$
        } catch (UnknownHostException e) {
            view.setStatus(Messages.getString("SaveToEnginePresenter.unknownHost")+": "+view.getHost()); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (EngineSdkInterfaceException e) {
            String msgPrefix = Messages.getString("SaveToEnginePresenter.UnableToSaveMessage"); //$NON-NLS-1$
            view.setStatus(msgPrefix + " (" + e.getDetails() + ")");
        }
    }
    
    private void cancelled() {
        view.hide();
    }
    
    private boolean doesEngineSupportCurrentVersion(String engineSupportedProjectVersion) {
        EsxVersion engineSupportedEsxVersion = new EsxVersion(engineSupportedProjectVersion);       
        return engineSupportedEsxVersion.doesSupport(EsxVersion.LATEST);
    }

    /**
     * Copies connection settings from the save command so both commands reach the same engine with
     * the same credentials; the activate flag is not copied.
     */
    private void prepare(EngineProjectVersionCommand engineProjectVersionCommand) 
    {
        engineProjectVersionCommand.setHost(command.getHost());
        engineProjectVersionCommand.setPort(command.getPort());
        engineProjectVersionCommand.setUsername(command.getUserName());
        engineProjectVersionCommand.setPassWord(command.getPassword());
    }


}
