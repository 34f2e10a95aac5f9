package com.cyroza.baseapp.entity;

import java.io.Serializable;

/**
 * Common parent of the wire-model holders (XInfo classes); their request and response shapes are
 * the nested classes.
 */
public class BaseInfo implements Serializable
{
}
