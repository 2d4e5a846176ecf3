/*
 * Turns touches on a TextView into link clicks. The ClickableSpan under the finger at ACTION_DOWN
 * becomes the pressed span and is highlighted while held. On ACTION_UP over that same span, the
 * link goes to an OnLinkClickListener or to the span's own onClick. Press state, the highlight
 * flag and the foreground span live in the instance, so TextViews sharing one instance share them.
 * ACTION_CANCEL and each ACTION_UP end with resetPress, which clears that state and the highlight.
 */
package com.synelix.vume.views;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;

public class HighlightLinkMovementMethod extends LinkMovementMethod {

	protected static final class LongPressRunnable implements Runnable {
		@Override
		public void run() {
		}
	}

	private static HighlightLinkMovementMethod instance;

	private boolean darkTheme = false;

	/**
	 * All given TextViews share the one new instance and its press state.
	 */
	public static HighlightLinkMovementMethod install(boolean darkTheme, TextView ...textViews) {
		final HighlightLinkMovementMethod movementMethod = new HighlightLinkMovementMethod();
		for (TextView textView : textViews) {
			textView.setMovementMethod(movementMethod);
		}
		return movementMethod;
	}


	protected HighlightLinkMovementMethod() {
	}

	private boolean longPressTriggered;


	private ClickableSpan pressedSpan;

	private LongPressRunnable pendingLongPress;

	private void resetPress(TextView tv) {
		longPressTriggered = false;
		pressedSpan = null;
		removeHighlight(tv);
		if (pendingLongPress != null) {
			tv.removeCallbacks(pendingLongPress);
			pendingLongPress = null;
		}
	}


	/**
	 * Reused on each touch event to hold the touched line's text bounds without allocating.
	 */
	private final RectF lineBounds = new RectF();

	@Override
	public boolean onTouchEvent(TextView widget, Spannable recognizedSpannable, MotionEvent event) {
		// Auto-link is switched off the first time a touch comes from a view whose hashCode
		// differs from the last one seen.
		if (lastViewHash != widget.hashCode()) {
			lastViewHash = widget.hashCode();
			widget.setAutoLinkMask(0);
		}

		ClickableSpan activeSpan = null;

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Maps the touch into layout coordinates; for example, x=50 with 16 px of left padding and
		// no scroll becomes 34.
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();
		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);

		// getOffsetForHorizontal returns the nearest offset even for a touch past the end of a
		// short line. Without the bounds check below, such a touch could pick up a span sitting at
		// the line's end.
		lineBounds.left = layout.getLineLeft(line);
		lineBounds.top = layout.getLineTop(line);
		lineBounds.right = lineBounds.left + layout.getLineWidth(line);
		lineBounds.bottom = layout.getLineBottom(line);

		// Only look for a span when the touch is within the line's text bounds
		if (lineBounds.contains(x, y)) {
			for (ClickableSpan span : recognizedSpannable.getSpans(off, off, ClickableSpan.class)) {
				if (span instanceof ClickableSpan) {
					activeSpan = (ClickableSpan) span;
					break;
				}
			}
		}

		if (action == MotionEvent.ACTION_DOWN) {
			pressedSpan = activeSpan;
		}

		// Whether the gesture is consumed depends only on the span found at ACTION_DOWN, so a
		// touch that starts outside a link returns false for its later events.
		boolean isTouchHandled = (pressedSpan != null);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (activeSpan != null) {
					highlightSpan(widget, activeSpan, recognizedSpannable);
				}

				return isTouchHandled;
			case MotionEvent.ACTION_MOVE:
				if (activeSpan != pressedSpan && pendingLongPress != null) {
					widget.removeCallbacks(pendingLongPress);
					pendingLongPress = null;
				}

				// highlightSpan does nothing while a highlight exists. Moving straight from one
				// span onto another therefore keeps the first one highlighted until the finger
				// crosses text without a span.
				if (!longPressTriggered) {
					if (activeSpan != null) {
						highlightSpan(widget, activeSpan, recognizedSpannable);
					} else {
						removeHighlight(widget);
					}
				}
				return isTouchHandled;

			case MotionEvent.ACTION_CANCEL:
				resetPress(widget);
				return false;

			case MotionEvent.ACTION_UP:
				// A click fires only when no long press ran, ACTION_DOWN found a span, and the
				// finger lifts on that same span.
				if (!longPressTriggered && isTouchHandled && activeSpan == pressedSpan) {
					LinkSpanInfo spanInfo = LinkSpanInfo.create(widget, activeSpan);
					highlightSpan(widget, activeSpan, (Spannable) widget.getText());

					// With a listener set, it receives the URL and the span's onClick is skipped;
					// the boolean returned by onLinkClick is not consulted.
					boolean listenerClaimed = false;
					if (clickListener != null) {
						clickListener.onLinkClick(widget, spanInfo.getUrl());
						listenerClaimed = true;
					}

					if (!listenerClaimed) {
						spanInfo.getSpan().onClick(widget);
					}
				}
				resetPress(widget);
				return isTouchHandled;
		}
		return false;
	}

	/**
	 * Sets a <code>OnLinkClickListener</code> that receives link clicks.
	 * While a listener is set, the clicked span's own click handling is skipped.
	 *
	 * @param listener the listener to notify
	 * @return HighlightLinkMovementMethod
	 */
	public HighlightLinkMovementMethod setOnLinkClickListener(OnLinkClickListener listener) {
		if (this == instance) {
			throw new UnsupportedOperationException("Setting a click listener on the instance " +
					"returned by getInstance() is not supported to avoid memory leaks. " +
					"Please use newInstance() or any of the linkify() methods instead.");
		}

		this.clickListener = listener;
		return this;
	}


	private OnLinkClickListener clickListener;
	private boolean highlighted;
	private ForegroundColorSpan highlightForegroundSpan;
	private int lastViewHash;

	/**
	 * The spans go onto the passed text, which must be the view's own text so removeHighlight can
	 * find them there. The background uses the view's highlight color, and the foreground color
	 * resource is chosen by darkTheme.
	 */
	protected void highlightSpan(TextView textView, ClickableSpan span, Spannable text) {
		if (highlighted) {
			return;
		}
		highlighted = true;
		int start = text.getSpanStart(span);
		int end = text.getSpanEnd(span);

		Spannable spannable = new SpannableString(text);

		int foregroundColor = AppUtils.getColor(darkTheme ? R.color.url_dark_background_pressed_state : R.color.url_light_background_pressed_state);

		BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(textView.getHighlightColor());
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(foregroundColor);
		text.setSpan(backgroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		text.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// The background span is tagged on the view and the foreground span is kept here, so
		// removeHighlight can remove both.
		textView.setTag(R.id.customlinkmovementmethod_highlight_background_span, backgroundColorSpan);
		highlightForegroundSpan = foregroundColorSpan;

		Selection.setSelection(spannable, start, end);
	}

	/**
	 * Reads the background span from the view tag and the foreground span from the field, so it
	 * must run on the view that highlightSpan last marked.
	 */
	protected void removeHighlight(TextView textView) {
		if (!highlighted) {
			return;
		}
		highlighted = false;
		Spannable text = (Spannable) textView.getText();
		BackgroundColorSpan span = (BackgroundColorSpan) textView.getTag(R.id.customlinkmovementmethod_highlight_background_span);
		text.removeSpan(span);
		text.removeSpan(highlightForegroundSpan);
		highlightForegroundSpan = null;
		Selection.removeSelection(text);
	}

	/**
	 * An interface for notification that a user has clicked on an item containing a link.
	 */
	public interface OnLinkClickListener {
		/**
		 * Notifies that the user has clicked on an item that holds a link.
		 *
		 * @param widget The TextView that received the click event.
		 * @param link   The link URL the user clicked.
		 */
		boolean onLinkClick(TextView widget, String link);
	}

	protected static class LinkSpanInfo {

		private ClickableSpan span;
		private String url;

		protected LinkSpanInfo(ClickableSpan span, String url) {
			this.span = span;
			this.url = url;
		}

		/**
		 * A URLSpan yields its URL; any other ClickableSpan yields the text it covers, such as
		 * "#news" for a span over that word.
		 */
		protected static LinkSpanInfo create(TextView textView, ClickableSpan span) {
			Spanned text = (Spanned) textView.getText();
			String url;
			if (span instanceof URLSpan) {
				url = ((URLSpan) span).getURL();
			} else {
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				url = text.subSequence(start, end).toString();
			}
			return new LinkSpanInfo(span, url);
		}

		protected String getUrl() {
			return url;
		}

		protected ClickableSpan getSpan() {
			return span;
		}
	}
}
