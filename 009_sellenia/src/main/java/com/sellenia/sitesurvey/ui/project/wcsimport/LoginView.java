/*
 * Contract for the login dialog that ImportController drives. It supplies host, user name and
 * password, shows status and progress text, and passes login, cancel and interrupt actions to
 * registered listeners.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;

public interface LoginView {

    public void show();

    public void onCancel(UpdateListener updateListener);

    public void onLogin(UpdateListener updateListener);

    public void onInterrupt(UpdateListener updateListener);

    public void showProgress(String string);

    public void hideProgress();

    public String getHost();

    public String getUserName();

    public String getPassword();

    public void setStatusText(String text);

    public void disposeDialog();

}
