/*
 * Holds one analytics record: a Client snapshot of the machine and licence, a Session, and a list
 * of ProjectSession entries that getProjectSessions creates on first use. create builds an event
 * with a fresh Client, and the session is set afterwards. The class is Serializable so that
 * DefaultAnalyticsLogger can write arrays of events to disk. The Gson annotations fix the JSON
 * keys of client and session, while projectSessions is keyed by its field name.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.accesspoint.ActivationManager;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsEvent implements Serializable{

    /**
     * Kept fixed so that stored event files can still be read after the class is recompiled;
     * changing it makes Java serialization reject events already on disk.
     */
    private static final long serialVersionUID = -5163173955666023133L;


    /**
     * The Client is built here, so its memory, screen and licence values are those at event
     * creation.
     */
    public static AnalyticsEvent create(String instanceId,ActivationManager activationManager) {
        return new AnalyticsEvent().client(new Client(instanceId,activationManager));
    }
    
    @SerializedName("client")
    private Client client = null;
    
    @SerializedName("session")
    private Session session = null;
    
    private List<ProjectSession> projectSessions = null;
        
    public AnalyticsEvent() {
        super();
    };
    
    /**
     * Get session
     *  
     * @return session
     **/
    public Session getSession() {
        return session;
    }
    
    
    public void setSession(Session session) {
        this.session = session;
    }    
   
    /**
     * Get Session Session 
     *  
     * @return SessionSession
     **/
    public Session getSessionSession() {
        return session;
    }
    
    
    public AnalyticsEvent client(Client client) {
        this.client = client;
        return this;
    }


    /**
     * Get client
     *
     * @return client
     **/
    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }


    /**
     * Returns the live list, so callers add entries to it directly; after
     * setProjectSessions(null), the next call creates a new empty list.
     */
    public List<ProjectSession> getProjectSessions() {
        if (projectSessions == null) {
            projectSessions = new ArrayList<>();
        }
        return projectSessions;
    }

    public void setProjectSessions(List<ProjectSession> projectSessions) {
        this.projectSessions = projectSessions;
    }

    /**
     * Only client and session feed the hash, matching equals, so events that differ only in
     * project sessions compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((client == null) ? 0 : client.hashCode());
        result = prime * result + ((session == null) ? 0 : session.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AnalyticsEvent other = (AnalyticsEvent) obj;
        if (client == null) {
            if (other.client != null) {
                return false;
            }
        } else
            if (!client.equals(other.client)) {
                return false;
            }
        if (session == null) {
            if (other.session != null) {
                return false;
            }
        } else
            if (!session.equals(other.session)) {
                return false;
            }
        return true;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent [client=" + client + ", session=" + session + "]";
    }
     
}
