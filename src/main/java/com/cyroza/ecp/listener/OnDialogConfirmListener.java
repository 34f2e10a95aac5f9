/*
 * Callback contract with a single no-argument, no-result method, onConfirm, for implementers to
 * fill in.
 */
package com.cyroza.ecp.listener;

public interface OnDialogConfirmListener {

    void onConfirm();
}
