/*
 * Hosts the IM conversation list in one container, adding the fragment only on a fresh start,
 * because after recreation the fragment manager restores the one already added and adding it again
 * would create a duplicate.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;

import com.cyroza.baseapp.base.BaseGomeWorkActivity;
import com.cyroza.ecp.R;
import com.cyroza.module.im.activity.IMConversationListFragment;

public class IMChatListActivity extends BaseGomeWorkActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_im_chat_list);

    if (savedInstanceState == null) {
      IMConversationListFragment fragment = new IMConversationListFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.im_chat_list, fragment).commit();
    }
  }
}
