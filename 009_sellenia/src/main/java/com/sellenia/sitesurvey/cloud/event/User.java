package com.sellenia.sitesurvey.cloud.event;

import java.util.UUID;

/**
 * The signed-in cloud user, as the user API names it.
 */
public class User {

    private String email;
    private UUID id;

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public UUID getId() { return id; }

    public void setId(UUID id) { this.id = id; }
}
