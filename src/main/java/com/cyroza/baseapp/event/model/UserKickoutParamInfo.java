package com.cyroza.baseapp.event.model;

/**
 * Payload of the "user kicked out" event: the IM server ended this login because the account
 * signed in elsewhere.
 */
public class UserKickoutParamInfo
{
}
