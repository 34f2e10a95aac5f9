/*
 * Wraps a list view in an inflated state layout and switches overlays for loading, empty, failed
 * or loaded content. The constructor removes the given view from its parent, adds it as the first
 * child of the inflated layout, puts that layout back at the same sibling index, and caches the
 * overlay views in a ViewHolder. controlListState picks a state from its flags and item count and
 * passes it to showWhich. showWhich first notifies the optional OnLoadContentControl, then sets
 * visibility and wires the retry buttons to the OnRefreshListener.
 */
package com.bradania.library.ui.utils.load;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyroza.baseapp.R;
import com.bradania.library.develop.base.UtilsBase;
import com.bradania.library.develop.utils.net.NetUtils;
import com.bradania.library.develop.utils.other.ResourceUtils;

@SuppressWarnings( "ResourceType" )
public class LoadStateUtils extends UtilsBase {

    /**
     * State codes read only by showWhich; a value outside 0 to 4 hits the default branch and
     * leaves every overlay as it was.
     */
    public static final int SHOW_REFRESH = 0;
    public static final int SHOW_EMPTY = 1;
    public static final int SHOW_CONTENT = 2;
    public static final int SHOW_FAIL_NET = 3;
    public static final int SHOW_FAIL_SERVER = 4;

    /**
     * Optional per-state callback; it stays null with the three-argument constructor, which is why
     * showWhich checks it before every call.
     */
    private OnLoadContentControl contentViewControl;

    /**
     * The view must already sit in a ViewGroup parent, since replaceView casts getParent() and
     * edits that parent's children.
     */
    public LoadStateUtils(View ListViewPullToRefresh ,
            OnRefreshListener onRefreshListener, LayoutInflater layoutInflater , OnLoadContentControl control)
    {
        this.contentViewControl = control;
        ViewGroup mListViewRefreshAllStateView = replaceView(ListViewPullToRefresh ,layoutInflater);
        // The lookup has to follow replaceView, because the overlay ids live in the inflated
        // wrapper, not in the original view.
        viewHolder = new ViewHolder( mListViewRefreshAllStateView );
        this.onRefreshListener = onRefreshListener;
    }

    public LoadStateUtils(View ListViewPullToRefresh ,
            OnRefreshListener onRefreshListener, LayoutInflater layoutInflater)
    {
        ViewGroup mListViewRefreshAllStateView = replaceView(ListViewPullToRefresh ,layoutInflater);
        viewHolder = new ViewHolder( mListViewRefreshAllStateView );
        this.onRefreshListener = onRefreshListener;
    }

    private ViewGroup replaceView(View ListViewPullToRefresh ,LayoutInflater layoutInflater)
    {
        // 找到ListView父布局
        ViewGroup viewParent = ( ViewGroup ) ListViewPullToRefresh.getParent();
        // The loop records the view's position so the wrapper can take the same slot; a list that
        // was child 2 leaves a wrapper at child 2.
        int index = 0;
        // ListView在父布局找到索引
        for ( int i = 0; i < viewParent.getChildCount(); i++ )
        {
            View view = viewParent.getChildAt( i );
            if ( view == ListViewPullToRefresh )
            {// 找到
                index = i;
                break;
            }
        }

        // 将ListView从父布局移除
        viewParent.removeView( ListViewPullToRefresh );

        // 将ListView + 刷新状态布局 包在 mListViewRefreshAllStateView中
        // 初始化加载状态View


        ViewGroup mListViewRefreshAllStateView = ( ViewGroup ) layoutInflater
                .inflate( R.layout.pullto_refresh_all_state_view1, viewParent, false );
        // Inflating with the parent but without attaching gives the wrapper layout params for that
        // parent; index 0 makes the list the first child, so the overlays are drawn above it.
        mListViewRefreshAllStateView.addView( ListViewPullToRefresh, 0 );

        // Re-inserting at the saved index after the removal keeps the sibling order unchanged.
        viewParent.addView( mListViewRefreshAllStateView, index );
        return mListViewRefreshAllStateView;
    }

    /**
     * 初始化加载状态改变UI的布局
     */
    public static class ViewHolder {

        public View pullto_refresh_all_state_empty;

        public View pullto_refresh_all_state_fail;

        public View pullto_refresh_all_state_refresh;

        public TextView load_state_fail_tv;

        public Button load_state_empty_refresh;

        public Button load_state_fail_refresh;

        /**
         * Finds each overlay by id inside the wrapper; the casts assume the layout declares
         * load_state_fail_tv as a TextView and both refresh ids as Buttons.
         */
        public ViewHolder(View mListViewRefreshAllStateView)
        {
            pullto_refresh_all_state_empty = mListViewRefreshAllStateView
                    .findViewById( R.id.pullto_refresh_all_state_empty );
            pullto_refresh_all_state_fail = mListViewRefreshAllStateView
                    .findViewById( R.id.pullto_refresh_all_state_fail );
            pullto_refresh_all_state_refresh = mListViewRefreshAllStateView
                    .findViewById( R.id.pullto_refresh_all_state_refresh );
            load_state_fail_tv = ( TextView ) mListViewRefreshAllStateView
                    .findViewById( R.id.load_state_fail_tv );
            load_state_empty_refresh = ( Button ) mListViewRefreshAllStateView
                    .findViewById( R.id.load_state_empty_refresh );
            load_state_fail_refresh = ( Button ) mListViewRefreshAllStateView
                    .findViewById( R.id.load_state_fail_refresh );
        }

    }

    public interface OnRefreshListener {

        /**
         * Called from the empty or fail retry button with this instance, so the caller can reload
         * and then call controlListState again.
         */
        void onClick(LoadStateUtils loadStateUtils);
    }

    private ViewHolder viewHolder;

    private OnRefreshListener onRefreshListener;

    /**
     * 用于控制list item state
     */
    public void controlListState(boolean isRefresh, boolean isEmpity, int index)
    {
        // index is treated as an item count: 0 means nothing to show, any other value shows the
        // list. Example: (true, any, 0) shows the loading overlay; (false, false, 0) checks
        // connectivity and shows the server failure if connected, the network failure otherwise;
        // (any, any, 5) shows content.
        if ( index == 0 )
        {
            if ( isRefresh )
            {
                // 堵塞加载数据
                showWhich( SHOW_REFRESH, viewHolder );
            }
            else
            {
                if ( isEmpity )
                {// 加载成功，但数据为空
                    showWhich( SHOW_EMPTY, viewHolder );
                }
                else
                {// 加截失败。下拉刷新出错，或重新加载出错

                    // Connectivity only picks which failure text appears; both failure states use
                    // the same fail overlay and retry button.
                    boolean isConnected = NetUtils.isConnected();
                    if ( isConnected )
                    {
                        // 服务器有问题
                        showWhich( SHOW_FAIL_SERVER, viewHolder );
                    }
                    else
                    {// 手机网络异常
                        showWhich( SHOW_FAIL_NET, viewHolder );
                    }
                }

            }

        }
        else
        {
            // 有数据且无异常
            showWhich( SHOW_CONTENT, viewHolder );
        }
    }

    private void showWhich(int state, ViewHolder viewHolder)
    {
        switch ( state )
        {
            // Each case runs the callback before touching visibility, so the callback runs while
            // the previous overlay is still shown.
            case SHOW_REFRESH :
                if ( contentViewControl != null )
                {
                    contentViewControl.refreshControl();
                }

                viewHolder.pullto_refresh_all_state_refresh.setVisibility( View.VISIBLE );
                viewHolder.pullto_refresh_all_state_empty.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_fail.setVisibility( View.GONE );
                break;
            case SHOW_EMPTY :
                if ( contentViewControl != null )
                {
                    contentViewControl.emptyControl();
                }
                viewHolder.pullto_refresh_all_state_refresh.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_empty.setVisibility( View.VISIBLE );
                viewHolder.pullto_refresh_all_state_fail.setVisibility( View.GONE );
                // The click listener is set again on every entry into this state; it forwards to
                // onRefreshListener with this instance.
                viewHolder.load_state_empty_refresh.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onRefreshListener.onClick( LoadStateUtils.this );
                    }
                } );
                break;

            // Hiding all three overlays leaves the wrapped list visible underneath.
            case SHOW_CONTENT :
                if ( contentViewControl != null )
                {
                    contentViewControl.haveDataControl();
                }

                viewHolder.pullto_refresh_all_state_refresh.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_empty.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_fail.setVisibility( View.GONE );
                break;
            case SHOW_FAIL_NET :
                if ( contentViewControl != null )
                {
                    contentViewControl.failNetControl();
                }
                // The shared fail text view gets its message before the overlay shows, so the two
                // failure states differ only in this string.
                viewHolder.load_state_fail_tv
                        .setText( ResourceUtils.getString( R.string.network_exception ) );
                viewHolder.pullto_refresh_all_state_refresh.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_empty.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_fail.setVisibility( View.VISIBLE );
                viewHolder.load_state_fail_refresh.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onRefreshListener.onClick( LoadStateUtils.this );
                    }
                } );
                break;
            case SHOW_FAIL_SERVER :
                if ( contentViewControl != null )
                {
                    contentViewControl.failServerControl();
                }
                viewHolder.load_state_fail_tv
                        .setText( ResourceUtils.getString( R.string.network_server_have_problem ) );
                viewHolder.pullto_refresh_all_state_refresh.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_empty.setVisibility( View.GONE );
                viewHolder.pullto_refresh_all_state_fail.setVisibility( View.VISIBLE );
                viewHolder.load_state_fail_refresh.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onRefreshListener.onClick( LoadStateUtils.this );
                    }
                } );
                break;
            default :
                break;
        }
    }
}
