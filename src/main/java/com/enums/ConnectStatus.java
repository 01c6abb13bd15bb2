/*
 * Pairs each connection state with the lowercase text the server uses for it, kept in value.
 */
package com.enums;

/**
 * The state of a connection between the user and another person, as the server names it.
 */
public enum ConnectStatus {
    CONNECT("connect"), PENDING("pending"), FRIEND("friend");

    public final String value;

    ConnectStatus(String value) {
        this.value = value;
    }
}
