/*
 * Lists the Lesson items of one section, titled "session.index name" with the index starting at 1.
 * For example, session 2, position 0 and name "Intro" give "2.1 Intro". Inside
 * LessonPlayerActivity, the lesson currently playing is marked selected and drawn in another
 * colour. Tapping a title logs an event and then warns if the lesson is locked, does nothing if it
 * is already selected, or asks the player to play that session and index.
 */
package app.adapter3;

import android.view.View;

import app.ui.LessonPlayerActivity;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.Lesson;
import app.element.ElementRef;
import app.request.alt.AltServiceFactory;

public class SessionAdapter extends MQRecyclerViewAdapter<SessionAdapter.SessionViewHolder, Lesson> {
	/**
	 * Stays 0 unless setSession is called before binding, in which case titles read "0.1", "0.2"
	 * and so on.
	 */
	int session;


	public static class SessionViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {
		@MQBindElement(com.valsanor.gtedu.R.id.tv_privacy)
		ElementRef titleText;
		@MQBindElement(com.valsanor.gtedu.R.id.iv_text)
		ElementRef lockIcon;

		protected SessionViewHolder() {
			super(null);
		}
	}

	public SessionAdapter(MQManager $) {
		super($);
	}

	@Override
	public void onBind(SessionViewHolder $view, int $pos, final Lesson lesson) {
		final int index = $pos + 1;

		// Outside LessonPlayerActivity this step is skipped, and the selection comes only from the
		// lesson objects themselves.
		if ($.getActivity() instanceof LessonPlayerActivity) {
			LessonPlayerActivity activity = $.getActivity(LessonPlayerActivity.class);
			// Only ever sets the flag to true and never clears it here, so a lesson marked on an
			// earlier bind stays marked.
			if (activity.isPlaying() && lesson.getLessonId().equals(activity.getCurrentItemId())) {
				lesson.setSelected(true);
			}
		}
		// The lock icon shows under the same condition that blocks playback in the click below.
		$view.lockIcon.visible(lesson.isVideoMissing() ? View.VISIBLE : View.GONE);
		$view.titleText.text(session + "." + index + " " + lesson.getName());

		$view.titleText.click(new MQElement.MQOnClickListener() {

			@Override
			public void onClick(MQElement $e) {
				AltServiceFactory.create($).statService().recordEvent("107", "在目录内播放视频");
				if (lesson.isVideoMissing()) {
					$.toast("需要解锁后才可以观看！");
				} else if (lesson.isSelected()) {
					// already the current item, nothing to do
				} else {
					// Passes the same 1-based numbers shown in the title, and needs the host to be
					// a LessonPlayerActivity.
					$.getActivity(LessonPlayerActivity.class).play(session, index);
				}
			}
		});

		// The selected lesson uses the library's colorPrimaryDark and every other lesson uses the
		// app's colorPunct.
		$view.titleText.textColorResId(lesson.isSelected() ? R.color.colorPrimaryDark : com.valsanor.gtedu.R.color.colorPunct);

	}

	@Override
	public int onLayout() {
		return com.valsanor.gtedu.R.layout.adapter_lesson_session;
	}

	public void setSession(int $session) {
		session = $session;
	}

}
