package com.sellenia.modelservice.ping;

import java.util.Iterator;

/**
 * Service that provide {@link PingSession}s.
 *
 */
public interface PingService {

    /**
     * Get all ping sessions in service.
     *
     * @return iterator over all ping sessions.
     * @see PingSession
     */
    Iterator<PingSession> allPingSessions();

}
