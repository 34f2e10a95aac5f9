package com.bradania.library.mvp.model;

import java.io.Serializable;

/**
 * Base of the request/response beans; Serializable so beans can travel in Intents.
 */
public class BaseBean implements Serializable {
    /**
     * Fixed so serialised beans stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
}
