/*
 * Contract for a window that shows a TitledView, with sizing, visibility, title refresh and close
 * notification.
 */
package com.sellenia.ui.dialog;

import com.sellenia.commons.event.UpdateListener;

public interface Dialog
{
    public void setPreferredSize(int width, int height);

    public void show(TitledView view);

    public void hide();

    public boolean isVisible();

    public Disposable onClose(UpdateListener listener);

    public void pack();

    public void refreshTitle();
}
