/*
 * Lists trace names with the lowercase text that each one is written as; toString returns that
 * text, not the constant name.
 */
package com.sellenia.sitesurvey.cloud.event;

public enum XrayTraceName
{
    
    TYPE_CLOUD_START_UPLOAD("cloud_start_upload"), 
    TYPE_CLOUD_START_UPLOAD_BATCH("cloud_start_upload_batch"), 
    TYPE_CLOUD_START_UPLOAD_FILE("cloud_start_upload_file"),
    TYPE_CLOUD_START_DOWNLOAD("cloud_start_download"),
    TYPE_CLOUD_START_DOWNLOAD_WPC("cloud_start_download_wpc"),
    TYPE_CLOUD_START_DOWNLOAD_FILE("cloud_start_download_file"),
    TYPE_SIDEKICK_START_UPLOAD("sidekick_start_upload"),
    TYPE_SIDEKICK_START_DOWNLOAD("sidekick_start_download"),
    TYPE_OPEN_PROJECT("open_project"),
    TYPE_SAVE_PROJECT("save_project");
    
    private String value;

    XrayTraceName(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(value);
    }

    /**
     * Searches the constants in order by text. Unknown or null input returns null instead of
     * throwing; for example, fromValue("open_project") gives TYPE_OPEN_PROJECT.
     */
    public static XrayTraceName fromValue(String text)
    {
        for (XrayTraceName b : XrayTraceName.values())
        {
            if (String.valueOf(b.value).equals(text))
            {
                return b;
            }
        }
        return null;
    }
}
