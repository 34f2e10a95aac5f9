/*
 * Builds a full-screen popup over the hosting activity in one of two styles: a bottom panel with
 * an optional title whose custom content slides in, or a dialog layout shown without slide
 * animation. Setters store the title, custom view, background color, cancelability and listeners.
 * show() builds the PopupWindow on its first call and reuses it afterwards. A translucent
 * FrameLayout wrapper fills the screen behind the content and turns background clicks, the back
 * key and outside touches into dismiss() calls, some of which also notify the cancel listener.
 */
package com.cyroza.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.applibrary.R;

/**
 * 浮层对话框, 具备两个模式：<br>
 * 1、BOTTOM_SLIDE，支持title及底部向上滑动动画，一般用于支持清单控件浮层；<br>
 * 2、CENTER_FADE，不带Title，不带任何的向上滑动动画，一般用于提示选择信息, 支持透明度；<br>
 */
public class PopWindow {
	/**
	 * 底部滑动样式
	 */
	public static final int STYLE_BOTTOM_SLIDE = 1;
	/**
	 * 中央透明样式
	 */
	public static final int STYLE_CENTER_FADE = 2;

	/** 样式 */
	private int mStyleGravity = STYLE_BOTTOM_SLIDE;
	/** 窗口 */
	private PopupWindow mPopupWindow;
	/** 内容容器 */
	private ViewGroup mContentView;
	/** 标题 */
	private View mViewTitlePanel;
	private TextView mTxtViewTitle;

	/** 布局 */
	protected LayoutInflater mLayoutInflater;
	/** 上下文 */
	protected Activity mActivity;

	/** 底部进入动画 */
	private Animation mAnimaEnterSlide;
	/** 底部退出动画 */
	private Animation mAnimaExistSlide;

	/**
	 * Handed to the PopupWindow only when show() first builds it, so setting it after the first
	 * show has no effect.
	 */
	private PopupWindow.OnDismissListener mOnDismissListener;

	/**
	 * Called with a null dialog argument after a background click or the back key closes the
	 * popup.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener;

	/** 支持自定义View */
	private View mCustomView;
	/** 内容容器 */
	private ViewGroup mContainerView;
	/** 背景色 */
	private int mBackgroundColor = -1;
	/** 是否设置了背景色 */
	private boolean mBackgroundColorSet = false;
	/** 是否支持点击外部取消 */
	public boolean isCancleable = true;

	/**
	 * 使用默认底部滑出方式.
	 * 
	 * @param activity
	 */
	public PopWindow(Activity activity) {
		this(activity, STYLE_BOTTOM_SLIDE);
	}

	/**
	 * 自动义构造对话框
	 * 
	 * @param activity
	 * @param styleGravity
	 */
	public PopWindow(Activity activity, int styleGravity) {
		// Any style value other than STYLE_BOTTOM_SLIDE inflates the dialog layout.
		this.mStyleGravity = styleGravity;
		this.mActivity = activity;
		this.mLayoutInflater = LayoutInflater.from(activity);
		// 根据样式构建
		if (mStyleGravity == STYLE_BOTTOM_SLIDE) {
			mContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.popup_window,
					null, false);
		} else {
			mContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.popup_dialog,
					null, false);
		}
		// 设置title
		mViewTitlePanel = mContentView.findViewById(R.id.viewGrpTitle);
		// The title panel stays hidden until setTitle is called.
		mViewTitlePanel.setVisibility(View.GONE); // 先隐藏
		mTxtViewTitle = (TextView) mContentView.findViewById(R.id.txtViewTitle);

		// 动画
		mAnimaEnterSlide = AnimationUtils.loadAnimation(this.mActivity, R.anim.slide_bottom_enter);
		// Both animations are loaded for every style but only run for the bottom style with a
		// custom view.
		mAnimaExistSlide = AnimationUtils.loadAnimation(this.mActivity, R.anim.slide_bottom_exit);

	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackgroundColor(int color) {
		this.mBackgroundColor = color;
		// The flag lets any color value, including -1, override the default dim; it is read when
		// the container is built on the first show.
		this.mBackgroundColorSet = true;
	}

	/**
	 * 设置关闭检听.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.mOnDismissListener = listener;
	}

	/**
	 * 自定义OnCancelListener，因为PopupWindow没有提供OnCancelListener
	 */
	public void setOnCanceListener(DialogInterface.OnCancelListener listener) {
		this.mOnCancelListener = listener;
	}

	/**
	 * 设置自定义View，另需要再调用show进行显示
	 * 
	 * @param resource
	 */
	public void setContentView(View resource) {
		// The view is attached to viewGrpContainer only when show() first builds the window.
		this.mCustomView = resource;
	}

	/**
	 * 设置是否可取消
	 * 
	 * @param able
	 */
	public void setCancleable(boolean able) {
		// Only background clicks check this flag; the back key and outside touches dismiss
		// regardless.
		this.isCancleable = able;
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mViewTitlePanel.setVisibility(View.VISIBLE); // 显示
		mTxtViewTitle.setText(title);
		mTxtViewTitle.setVisibility(View.VISIBLE); // 显示
	}

	public void setTitle(int resourceId) {
		setTitle(mActivity.getString(resourceId));
	}

	/**
	 * 是否处于显示中.
	 * 
	 * @return 如果显示中，则为true.
	 */
	public boolean isShowing() {
		// False before the first show, when no window exists yet.
		return null == mPopupWindow ? false : mPopupWindow.isShowing();
	}

	/**
	 * 显示对话框.
	 */
	public void show() {
		// The window is created once; content, custom view, background and dismiss listener are
		// fixed from this point on.
		if (null == mPopupWindow) {
			PopupViewContainer container = new PopupViewContainer(mActivity);
			container.addView(mContentView);
			// 自定义视图处理
			if (null != mCustomView) {
				mContainerView = (ViewGroup) mContentView.findViewById(R.id.viewGrpContainer);
				mContainerView.addView(mCustomView);
			}
			// 初始窗口
			mPopupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setAnimationStyle(R.style.pop_window_animation_fade);
			// A focusable window takes key input, so the back key reaches the container's
			// dispatchKeyEvent.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mPopupWindow.setOnDismissListener(mOnDismissListener);
		}
		// 显示
		if (mStyleGravity == STYLE_BOTTOM_SLIDE) {
			// The window matches the parent in both directions, so it covers the activity; only
			// the custom view's container slides in.
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			// 如果有自定义view
			if (null != mCustomView && null != mContainerView) {
				mContainerView.startAnimation(mAnimaEnterSlide); // 动画
			}
		} else if (mStyleGravity == STYLE_CENTER_FADE) {
			// Anchored at the top-left origin, where the full-size window covers the screen.
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
					Gravity.LEFT | Gravity.TOP, 0, 0);
		}
	}

	/**
	 * 隐藏对话框.
	 */
	public void dismiss() {
		if (null != mPopupWindow) {
			if (null != mContainerView) {
				// The keyboard is hidden first, while the container is still attached and has a
				// window token.
				dismissInputMethod(mContainerView);
			}
			mPopupWindow.dismiss();
			if (mStyleGravity == STYLE_BOTTOM_SLIDE) {
				if (null != mContainerView) {
					mContainerView.startAnimation(mAnimaExistSlide); // 动画
				}
				mPopupWindow.update();
			}
		}
	}

	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param parent
	 */
	public void dismissInputMethod(View parent) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is skipped when no input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(parent.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/* ======================对话框容器============================= */
	private class PopupViewContainer extends FrameLayout {
		public PopupViewContainer(Context context) {
			super(context);
			if (mBackgroundColorSet) {
				setBackgroundColor(mBackgroundColor);
			} else {
				// Default translucent black when no color was set.
				setBackgroundColor(0xAf000000);
			}
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-cancelable popup ignores background clicks entirely.
					if (!isCancleable) {
						return;
					}
					PopWindow.this.dismiss();
					if (null != mOnCancelListener) {
						mOnCancelListener.onCancel(null);
					}
				}
			});
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Back dismisses and notifies the cancel listener even when not cancelable, and
			// consumes the event; other keys pass through.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				PopWindow.this.dismiss();
				if (null != mOnCancelListener) {
					mOnCancelListener.onCancel(null);
				}
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// A touch-down outside the container's bounds, or an outside event, dismisses without
			// calling the cancel listener.
			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				PopWindow.this.dismiss();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				PopWindow.this.dismiss();
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		}
	}
}
