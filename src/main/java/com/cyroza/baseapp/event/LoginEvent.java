package com.cyroza.baseapp.event;

/**
 * EventBus event telling open screens that the login is no longer valid, so the user is logged out.
 */
public class LoginEvent
{
}
