/*
 * Shows a small draggable floating window that starts and stops a widget-mode screen recording
 * when tapped. onCreateDialog turns the dialog window into a transparent, non-focusable overlay
 * and keeps its LayoutParams and WindowManager. The touch listener moves that window by mutating
 * layoutParams and calling updateViewLayout. On release, a SnapTimer sends step messages to
 * MoveHandler, which slides the window toward the nearest corner. A tap starts ScreenRecorder with
 * a listener that swaps the record and stop views, plays the start animation, formats the
 * countdown and dismisses the widget once the file is saved.
 */
package com.naver.plug.cafe.ui.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.cafe.ui.floating.FloatingView;
import com.naver.plug.cafe.ui.floating.touch.FloatingTouchListener;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.ImageUrlUtil;
import com.naver.plug.cafe.util.Logger;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plain constructor so the framework can recreate it; use newInstance to supply settings.
 */
public class RecordWidgetFragment extends DialogFragment {
	private static final Logger LOG = Logger.getLogger(RecordWidgetFragment.class.getSimpleName());

	private View widgetView;
	private View recordLayout;
	private View recordView;
	private View recordViewStop;
	private TextView timerText;
	private ViewGroup aniView;

	/**
	 * Same object returned by the dialog window's getAttributes, so changing x or y and then
	 * calling updateViewLayout moves the window.
	 */
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;

	private float touchDownX;    //터치한 시점의 X 좌표
	private float touchDownY;   //터치한 시점의 Y 좌표
	private int windowStartX;   //layoutParams의 현재 x값
	private int windowStartY;   //layoutParams의 현재 y값
	/**
	 * Counts MoveHandler steps for the current snap; SnapTimer resets it and cancels itself once
	 * it reaches 200.
	 */
	private int moveCount;


	// 뷰가 드래그 완료된 시점에 layoutParams의 값을 변화시키기 위한 Handler
	private Handler handler = new MoveHandler();
	/**
	 * Makes onLongPress fire at most once per gesture; reset on ACTION_UP only when a touch
	 * listener is set.
	 */
	private boolean longPressed = false;
	private FloatingTouchListener touchListener;
	/**
	 * Set from the Timer thread while a snap runs; while true the touch listener consumes every
	 * event without acting on it.
	 */
	private boolean moving;
	/**
	 * Refreshed in onResume; the drag bounds and the snap distances both use it.
	 */
	private Point screenSize;

	private RecordSettings settings;
	/**
	 * Cleared on dismiss and destroy so that late drag events or snap messages skip
	 * updateViewLayout on a window that is going away.
	 */
	private View decorView;

	/**
	 * Time of the last accepted tap, in milliseconds; 0 means none yet.
	 */
	private long lastClickTime;
	/**
	 * True from onRecordResumed until an activity result is rejected; it chooses between stop and
	 * start on tap and blocks long presses.
	 */
	private boolean recording;

	public RecordWidgetFragment() {
	}

	/**
	 * Settings are kept in a field, not in the Bundle, so a fragment recreated by the system has
	 * null settings and onCreateDialog dismisses it.
	 */
	public static RecordWidgetFragment newInstance(RecordSettings settings) {
		Bundle args = new Bundle();
		RecordWidgetFragment fragment = new RecordWidgetFragment();
		fragment.setArguments(args);
		fragment.settings = settings;
		return fragment;
	}

	private void playStartAnimation() {
		final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
		final TextView aniTimerText = (TextView) aniView.findViewById(R.id.record_ani_timer_text);
		final TextView aniCopyText = (TextView) aniView.findViewById(R.id.record_ani_copy_text);
		final View aniIcon = aniView.findViewById(R.id.record_ani_icon);

		recordLayout.setVisibility(View.INVISIBLE);
		aniView.setVisibility(View.INVISIBLE);

		aniTimerText.setText(String.format("Start Recording", Integer.valueOf(3)));

		AnimatorSet animatorSet = new AnimatorSet();

		// Animates x from 0 to 0, so the view does not move; the animator only supplies the eased
		// fraction to the update listener below.
		ObjectAnimator recordViewTranslate = ObjectAnimator.ofFloat(aniView, "x", 0, 0);

		animatorSet.play(recordViewTranslate);
		animatorSet.setInterpolator(new DecelerateInterpolator(2.5f));
		animatorSet.setDuration(1000L);
		// Widget taps are disabled while the animation runs; after it ends there is a 1000 ms
		// pause, then playEndAnimation reverses it and re-enables the widget.
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				widgetView.setEnabled(false);
				aniView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				aniView.postDelayed(new Runnable() {
					@Override
					public void run() {
						playEndAnimation();
					}
				}, 1000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		final int start = DisplayUtil.dpToPx(48.0f);
		final int end = aniLayout.getLayoutParams().width;
		recordViewTranslate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float fraction = animation.getAnimatedFraction();
				// Widens the banner from 48 dp to its laid-out width; for example, 48 dp at 3x
				// density is 144 px, so with a 600 px target and fraction 0.5 the width is 144 +
				// 228 = 372 px.
				aniLayout.getLayoutParams().width = start + (int) ((end - start) * fraction);
				aniLayout.requestLayout();
				// Text alpha rises from 0.0001 to 0.9991 as the fraction goes from 0 to 1.
				aniTimerText.setAlpha(0.999f * fraction + 0.0001f);
				aniCopyText.setAlpha(fraction * 0.999f + 0.0001f);
				aniIcon.setAlpha(1f);
			}
		});

		animatorSet.start();


	}

	/**
	 * Reverse of playStartAnimation over 600 ms: shrinks the banner back to 48 dp and fades the
	 * texts and icon toward 0.001, then shows the stop button in place of the record button.
	 */
	private void playEndAnimation() {
		final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
		final TextView aniTimerText = (TextView) aniView.findViewById(R.id.record_ani_timer_text);
		final TextView aniCopyText = (TextView) aniView.findViewById(R.id.record_ani_copy_text);
		final View aniIcon = aniView.findViewById(R.id.record_ani_icon);

		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator recordViewTranslate = ObjectAnimator.ofFloat(aniView, "x", 0, 0);

		animatorSet.play(recordViewTranslate);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(600L);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				recordView.setVisibility(View.GONE);
				recordViewStop.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.VISIBLE);
				aniView.setVisibility(View.GONE);

				widgetView.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});


		final int start = aniLayout.getLayoutParams().width;
		final int end = DisplayUtil.dpToPx(48.0f);
		recordViewTranslate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float fraction = animation.getAnimatedFraction();
				// Linear shrink from the current width to 48 dp; at fraction 1 the width equals
				// the end value exactly.
				aniLayout.getLayoutParams().width = start - (int) ((start - end) * fraction);
				aniLayout.requestLayout();
				aniTimerText.setAlpha(1f - 0.999f * fraction);
				aniCopyText.setAlpha(1f - 0.999f * fraction);
				aniIcon.setAlpha(1f - fraction * 0.999f);
			}
		});
		animatorSet.start();
	}


	/**
	 * The DecimalFormat pads each field to two digits and is shared by every tick of this
	 * listener.
	 */
	private ScreenRecorder.RecordListener createRecordListener() {
		final DecimalFormat formatter = new DecimalFormat("00");

		return new ScreenRecorder.RecordListener() {
			@Override
			public void onRecordResumed() {
				recording = true;
				playStartAnimation();
				LOG.debug("recording - onStart()");
				// While recording, the plug dialog may be closed by an outside touch;
				// onRecordStopped turns this back off.
				if (SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment().getPlugDialog() != null) {
					SdkBridge.getSdkFragment().getPlugDialog().setCanceledOnTouchOutside(true);
				}

			}

			@Override
			public void onRecordTick(long left) {
				if (recording) {
					// The cast binds to left before dividing, so seconds are truncated to int; for
					// example, left = 125 gives "02" and "05", shown as "02:05".
					String min = formatter.format((int) left / 60);
					String sec = formatter.format((int) left % 60);
					timerText.setText(min + ":" + sec);
				}
			}

			@Override
			public void onRecordStopped(String path) {
				// UI reset, toast, media scan and dialog flag need an attached activity; the
				// saved-record notification and the dismiss run even when it is detached.
				if (getActivity() != null) {
					LOG.debug("recording = onStop()");
					recordView.setVisibility(View.VISIBLE);
					recordViewStop.setVisibility(View.GONE);
					timerText.setText("00:00");

					Toast.makeText(getActivity(), getResources().getString(R.string.record_saved), Toast.LENGTH_SHORT).show();

					// Broadcasts a media scanner request for the new file so it shows up in media
					// apps.
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ImageUrlUtil.toUri("file://" + path)));
					if (SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment().getPlugDialog() != null) {
						SdkBridge.getSdkFragment().getPlugDialog().setCanceledOnTouchOutside(false);
					}
				}
				RecordNotifier.notifyRecordSaved(ImageUrlUtil.toUri("file://" + path).toString());
				dismissAllowingStateLoss();
			}

			@Override
			public void onRecordError() {
				Log.e("PLUG", "Record error");
			}
		};
	}


	public void setTouchListener(FloatingTouchListener touchListener) {
		this.touchListener = touchListener;
	}


	@Override
	public void dismiss() {
		decorView = null;
		super.dismiss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		decorView = null;
		super.dismissAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that ScreenRecorder does not accept clears the recording flag, so the next tap
		// tries to start again.
		if (!ScreenRecorder.onActivityResult(requestCode, resultCode, data)) {
			recording = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Dismissing here does not stop the rest of the method, so a dialog is still built and
		// returned.
		if (settings == null) {
			dismissAllowingStateLoss();
		}

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		//윈도우 layout 설정값 입력
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); //윈도우의 타이틀바 없애기
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Below API 25, the window type is set to TYPE_TOAST.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		}

		// Top-left gravity makes layoutParams.x and y absolute offsets from the screen's top-left
		// corner, which the drag and snap math expects.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;  //윈도우위치를 왼쪽 상단으로 지정
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; //윈도우 폭을 WRAP
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;    //윈도우 높이를 WRAP
		layoutParams.dimAmount = 0.0f;  //백그라운드 dim값 (범위 0~1, 0은 전혀안보이는 상태)
		layoutParams.format = PixelFormat.TRANSPARENT;
		layoutParams.x = 0;
		layoutParams.y = 0;

		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.record_widget_anim);

		// Kept so the touch listener and MoveHandler can reposition the window after it is shown.
		this.layoutParams = layoutParams;
		windowManager = dialog.getWindow().getWindowManager();

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		widgetView = inflater.inflate(R.layout.widget_record_layout, container, false);
		return widgetView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the recorder state and clears the attached flag set in onStart.
		FloatingView.setAttached(false);
		decorView = null;
		ScreenRecorder.reset();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen while recording stops the recording and closes the widget.
		if (recording) {
			ScreenRecorder.stop();
			dismissAllowingStateLoss();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		screenSize = GlinkSdk.getScreenLayout().getDeviceSize();
	}

	@Override
	public void onStart() {
		super.onStart();
		FloatingView.setAttached(true);
		if (getDialog() == null) {
		}
	}

	@TargetApi(17)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recordLayout = view.findViewById(R.id.record_layout);
		recordView = view.findViewById(R.id.record_view);
		recordViewStop = view.findViewById(R.id.record_view_stop);
		timerText = (TextView) view.findViewById(R.id.record_timer);
		timerText.setText("00:00");

		aniView = (ViewGroup) view.findViewById(R.id.record_ani_view);

		// Valid only after onCreateDialog has built the window; updateViewLayout needs this view.
		decorView = getDialog().getWindow().getDecorView();

		widgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		widgetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallows input during a snap animation or while the widget is hidden.
				if (moving || widgetView.getVisibility() == View.GONE) {
					return true;
				}

				// Offset from the down point; on ACTION_DOWN itself it uses the previous gesture's
				// down point, but that case only stores new values.
				final int X = (int) (event.getRawX() - touchDownX);
				final int Y = (int) (event.getRawY() - touchDownY);

				// A long press is a gesture lasting more than 400 ms, checked on any event; it is
				// reported once, and never while recording.
				if ((event.getEventTime() - event.getDownTime()) > 400 && !longPressed && touchListener != null && !recording) {
					touchListener.onLongPress();
					longPressed = true;
				}

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getRawX();
						touchDownY = event.getRawY();
						windowStartX = layoutParams.x;
						windowStartY = layoutParams.y;
						break;
					case MotionEvent.ACTION_MOVE:
						// Drag clamps only the right and bottom edges, at screen size minus the
						// widget's normal size; the left and top are clamped later by MoveHandler.
						if (windowStartX + X > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
							layoutParams.x = (screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal));
						} else {
							layoutParams.x = (windowStartX + X);
						}
						if (windowStartY + Y > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
							layoutParams.y = (screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal));
						} else {
							layoutParams.y = (windowStartY + Y);
						}
						if (decorView != null) {
							windowManager.updateViewLayout(decorView, layoutParams);
						}
						if (touchListener != null) {
							touchListener.onMove(event);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (touchListener != null) {
							touchListener.onTouchUp(event);
							longPressed = false;
						}

						// Release quadrant picks the snap corner: 3 top-right, 1 top-left, 4
						// bottom-right, otherwise 2; a release exactly on a center line goes to 2.
						if (event.getRawX() > screenSize.x / 2 && event.getRawY() < screenSize.y / 2) {    //우측 상단일 경우
							new SnapTimer(handler, 3).start();
						} else if (event.getRawX() < screenSize.x / 2 && event.getRawY() < screenSize.y / 2) {   //좌측 상단일 경우
							new SnapTimer(handler, 1).start();
						} else if (event.getRawX() > screenSize.x / 2 && event.getRawY() > screenSize.y / 2) {     //우측 하단일 경우
							new SnapTimer(handler, 4).start();
						} else {
							new SnapTimer(handler, 2).start();
						}


						// A release within 40 px of the down point on both axes counts as a tap; a
						// second tap within 800 ms returns early and leaves lastClickTime
						// unchanged.
						if (Math.abs(touchDownY - event.getRawY()) < 40 && Math.abs(touchDownX - event.getRawX()) < 40) {
							long time = System.currentTimeMillis();
							if (lastClickTime != 0 && time - lastClickTime < 800) {
								return false;
							}
							lastClickTime = time;
							if (touchListener != null) {
								touchListener.onClick(event, windowStartX + X, windowStartY + Y);
							}
							// Tap toggles recording; a start is attempted only when the recorder
							// is not already recording in widget mode, and the listener is
							// attached right after start.
							if (recording) {
								ScreenRecorder.stopIfMode(ScreenRecorder.RecordMode.WIDGET);
							} else if (!ScreenRecorder.getInstance().isRecording(ScreenRecorder.RecordMode.WIDGET)) {
								ScreenRecorder.start(RecordWidgetFragment.this, settings, ScreenRecorder.RecordMode.WIDGET);
								ScreenRecorder.getInstance().setListener(createRecordListener());
							}
						}

						break;
					default:
						break;
				}
				return false;
			}
		});

	}


	/**
	 * Runs a task every 1 ms on the Timer thread, each run sending one step message to
	 * MoveHandler; it cancels itself once 200 steps have been handled.
	 */
	class SnapTimer extends Timer {
		private final int interval = 200;
		private TimerTask task;

		SnapTimer(final Handler handler, final int mode) {
			moveCount = 0;

			int d1, d2;

			if (mode == 3) {
				// Distances are divided by interval (200) to get a per-step increment, rounded up,
				// with a minimum of 1.
				d1 = (screenSize.x - layoutParams.x) + layoutParams.width; //우측 상단에서 스냅 날아갈 거리
				d2 = layoutParams.y > 0 ? layoutParams.y : 0;  //상단으로 스냅이 날아갈 거리
				d1 = d1 / interval > 0 ? d1 / interval + 1 : 1;
				d2 = d2 / interval > 0 ? d2 / interval + 1 : 1;
			} else if (mode == 1) {
				// For example, x = 450 gives 450 / 200 = 2, so the step is 3 px left per message;
				// MoveHandler stops it at 0.
				d1 = layoutParams.x; //좌측 상단에서 날아갈 거리
				d2 = layoutParams.y > 0 ? layoutParams.y : 0;  //상단으로 스냅이 날아갈 방향
				d1 = d1 / interval > 0 ? d1 / interval + 1 : 1;
				d2 = d2 / interval > 0 ? d2 / interval + 1 : 1;
			} else if (mode == 4) {
				d1 = layoutParams.x; //우측 하단에서 날아갈 방향
				d2 = (screenSize.y - layoutParams.y) + layoutParams.height; //하단으로 스냅이 날아갈 방향
				d1 = d1 / interval > 0 ? d1 / interval + 1 : 1;
				d2 = d2 / interval > 0 ? d2 / interval + 1 : 1;
			} else if (mode == 2) {
				d1 = layoutParams.x;
				// Same formula as mode 4; both move toward the bottom and differ only in
				// MoveHandler's x direction.
				d2 = (screenSize.y - layoutParams.y) + layoutParams.height;
				d1 = d1 / interval > 0 ? d1 / interval + 1 : 1;
				d2 = d2 / interval > 0 ? d2 / interval + 1 : 1;
			} else {
				// Any other mode leaves task null.
				return;
			}

			final int xSteps = d1;
			final int ySteps = d2;

			task = new TimerTask() {
				public void run() {
					// Marks the snap as running so touch input is ignored until this timer
					// cancels.
					moving = true;
					Message msg = new Message();
					msg.what = mode;
					msg.arg1 = xSteps;
					msg.arg2 = ySteps;
					handler.sendMessage(msg);
					if (moveCount >= interval) {
						SnapTimer.this.cancel();
						moving = false;
					}
				}
			};
		}

		public void start() {
			// Starts immediately and repeats every 1 ms; the schedule call throws if the task is
			// null.
			schedule(task, 0, 1);
		}
	}


	/**
	 * Runs on the looper of the thread that created the fragment, which makes window updates from
	 * Timer-thread steps happen there.
	 */
	class MoveHandler extends Handler {

		MoveHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			//drag 이동거리 변수
			int moveX = msg.arg1;
			int moveY = msg.arg2;
			// Message what is the corner mode from SnapTimer; arg1 and arg2 are the per-step x and
			// y increments.
			switch (msg.what) {
				case 1:
					layoutParams.x -= moveX;    //좌측 상단 이동
					layoutParams.y -= moveY;
					break;
				case 2:
					layoutParams.x -= moveX;    //좌측 하단 이동
					layoutParams.y += moveY;
					break;
				case 3:
					layoutParams.x += moveX;    //우측 상단 이동
					layoutParams.y -= moveY;
					break;
				case 4:
					layoutParams.x += moveX;    //우측 하단 이동
					layoutParams.y += moveY;
					break;
			}

			// Clamps the window fully inside screenSize, so after a few steps it stays pinned at
			// the corner while the rest of the 200 steps repeat.
			if (layoutParams.x < 0) {
				layoutParams.x = 0;
			} else if (layoutParams.x + widgetView.getWidth() > screenSize.x) {
				layoutParams.x = screenSize.x - widgetView.getWidth();
			}

			if (layoutParams.y < 0) {
				layoutParams.y = 0;
			} else if (layoutParams.y + widgetView.getHeight() > screenSize.y) {
				layoutParams.y = screenSize.y - widgetView.getHeight();
			}

			// Step count that SnapTimer checks to end the snap.
			moveCount += 1;
			if (decorView != null) {
				windowManager.updateViewLayout(decorView, layoutParams);
			}
		}
	}


}
