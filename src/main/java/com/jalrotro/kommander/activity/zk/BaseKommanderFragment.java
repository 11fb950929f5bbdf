/*
 * Base for fragments that talk to the device over a WSClient: it fetches schedules, fires timed
 * schedule callbacks, turns EventBus actions into thumbnail, schedule and playback updates, and
 * shows a volume and mute popup. Results reach subclasses through empty hook methods
 * (updateSchedules, notifySeekBar, notifyScheduleTask, notifyImageChanged) that they override.
 * wsClient and mProjectInfo must be set before any request is sent. One schedule timer chain is
 * kept in schedulesSubscribe; it is replaced on each start and disposed in onDestroyView.
 */
package com.jalrotro.kommander.activity.zk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.utils.DelayOnSeekBarChangeListener;
import com.jalrotro.kommander.utils.GsonUtil;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.utils.UiHelper;
import com.jalrotro.kommander.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BaseKommanderFragment extends BaseFragment {
    /**
     * adjustVoice reads and updates this project's volume and mute when no media item is given.
     */
    public ProjectInfo mProjectInfo;
    public WSClient wsClient;

    public void refreshSchedules() {
        // Errors are only logged; a reply goes to the updateSchedules hook. startSchedulesTask
        // also calls this on completion, so the schedule timers get rebuilt.
        wsClient.<List<Schedule>>send(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(schedulesOptional -> updateSchedules(schedulesOptional.get()), e-> TLog.e(e));
    }

    public Observable<List<Schedule>> getTodaySchedules(List<Schedule> schedules) {
        // The filtering by getSchedulesOfWeek runs on the io scheduler and its sorted result is
        // delivered on the main thread.
        return Observable.create((ObservableOnSubscribe<List<Schedule>>) emitter -> {
            emitter.onNext(getSchedulesOfWeek(schedules));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Disposable schedulesSubscribe;

    public void startSchedulesTask(List<Schedule> schedules) {
        // Copied so adding the extra entry leaves the caller's list untouched.
        List<Schedule> realSchedules = new ArrayList<>(schedules);
        // Taken once: the filter below drops every entry whose exectime is before this moment, so
        // schedules already past are never fired.
        LocalTime now = LocalTime.now();

        // extra entry at 23:59:59 so the sequence completes and the schedules get refreshed
        Schedule dummy = new Schedule();
        realSchedules.add(dummy);
        dummy.setExectime(LocalTime.of(23, 59, 59));
        dummy.setPreplanName("Limit Schedule");

        // Disposing the previous chain keeps a single timer sequence running.
        if (schedulesSubscribe != null && !schedulesSubscribe.isDisposed()) {
            schedulesSubscribe.dispose();
        }

        // concatMap waits for each timer before starting the next, and each delay is worked out
        // when its turn comes: exectime in millis minus the current clock plus 2000 ms. Example:
        // started at 9:00 with entries at 10:00 and 12:00, the first fires about 10:00:02, then
        // the second is timed from there to 12:00:02. Order follows the list, so input sorted by
        // time, as getSchedulesOfWeek gives, suits it.
        schedulesSubscribe = Observable.fromIterable(realSchedules)
                .filter(schedule -> schedule.getExectime().compareTo(now) >= 0)
                .concatMap(schedule -> Observable.timer(schedule.getExectime().getTimeInMillis() - System.currentTimeMillis() + 2000, TimeUnit.MILLISECONDS).flatMap(aLong -> Observable.just(schedule)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(schedule -> {
                            notifyScheduleTask(schedule);
                        }, throwable -> {
                        },
                        this::refreshSchedules);
    }

    private List<Schedule> getSchedulesOfWeek(List<Schedule> schedules) {
        final LocalDate today = LocalDate.now();
        final int dayOfWeek = today.getDayOfWeek();
        final long todayLong = today.toEpochDay();
        List<Schedule> result = new ArrayList<>();
        // Indexed by getDayOfWeek, which must be 0 to 6: index 0 maps to bit 64 and 1 to 6 map to
        // bits 1 through 32. Example: dayOfWeek 3 gives mask 4, so a specifiedWeek of 5 matches.
        final int[] days = new int[]{64, 1, 2, 4, 8, 16, 32};
        for (Schedule schedule : schedules) {
            // Left at 0 without a date limit; they are only compared when a date limit is set.
            long startLong = 0;
            long endLong = 0;
            if (schedule.isbHaveDateLimite()) {
                startLong = schedule.getStartDate().toEpochDay();
                endLong = schedule.getEndDate().toEpochDay();
            }

            if (schedule.isbHaveWeekLimite()) {
                if ((schedule.getSpecifiedWeek() & days[dayOfWeek]) != 0) {
                    if (schedule.isbHaveDateLimite()) {
                        // Both ends are inclusive: a schedule whose end date is today is still
                        // kept.
                        if (todayLong >= startLong && todayLong <= endLong) {
                            result.add(schedule);
                        }
                    } else {
                        result.add(schedule);
                    }
                }
            } else if (schedule.isbHaveDateLimite()) {
                if (todayLong >= startLong && todayLong <= endLong) {
                    result.add(schedule);
                }
            } else {
                // A schedule with neither a week nor a date limit is kept every day.
                result.add(schedule);
            }
        }

        // Ascending exectime order, the order startSchedulesTask fires entries in.
        Collections.sort(result, (o1, o2) -> o1.getExectime().compareTo(o2.getExectime()));

        return result;
    }

    public void refreshSelectSeekBar(final ProgramFile mediaItem) {
        if (mediaItem == null) {
            // A null item clears the seek bar with a null id and zeros.
            notifySeekBar(null, 0, 0, 0);
        } else {
            wsClient.send(KommanderMsg.getFilePlayState(mediaItem.getId()), JSONObject.class)
                    .subscribe(kommanderMsgOptional -> {
                        JSONObject jsonObject = kommanderMsgOptional.get();
                        // A missing key makes getInt throw inside onNext; RxJava routes that to
                        // the empty error handler, so the seek bar is left as it was.
                        int curPos = jsonObject.getInt("curPos");
                        int duration = jsonObject.getInt("duration");
                        int state = jsonObject.getInt("state");
                        notifySeekBar(mediaItem.getId(), curPos, duration, state);
                    }, throwable -> {
                    });
        }
    }

    /**
     * EventBus delivers these on the main thread; actions other than the three below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction rootMessage) {
        switch (rootMessage.action) {
            case "KommanderMsg_UpdateThumbnailImage":
                if (rootMessage.data != null) {
                    String fileId = rootMessage.data.optString("id");
                    String thumbnail = rootMessage.data.optString("image");
                    notifyImageChanged(fileId, thumbnail);
                }
                break;

            case "KommanderMsg_UpdateSchedule":
                if (rootMessage.data2 == null) {
                    // A null payload is passed on as a null list, so overrides of updateSchedules
                    // must handle null.
                    updateSchedules(null);
                } else {
                    List<Schedule> schedules = GsonUtil.defaultGson().fromJson(rootMessage.data2.toString(), new TypeToken<List<Schedule>>() {
                    }.getType());
                    updateSchedules(schedules);
                }
                break;

            case "KommanderMsg_UpdateProgFilePlayState":
                // curPos and duration arrive as strings and are parsed; a missing or non-numeric
                // value makes parseInt throw.
                int curPos = Integer.parseInt(rootMessage.data.optString("curPos"));
                int duration = Integer.parseInt(rootMessage.data.optString("duration"));
                int state = rootMessage.data.optInt("state");
                notifySeekBar(rootMessage.data.optString("id"), curPos, duration, state);
                break;
        }
    }

    public void updateSchedules(List<Schedule> schedules) {

    }

    public void notifySeekBar(String mediaFileId, int curPos, int duration, int state) {

    }

    public void notifyScheduleTask(Schedule schedule) {

    }

    @Override
    public void onDestroyView() {
        // Stops pending schedule timers so notifyScheduleTask is not called after the view is
        // gone.
        if (schedulesSubscribe != null && !schedulesSubscribe.isDisposed()) {
            schedulesSubscribe.dispose();
        }

        super.onDestroyView();
    }

    public void setError(Throwable e) {
        // Logs, shows the error mapped through KommanderError, and prints the stack trace.
        TLog.e(e);
        Toast.show(KommanderError.valueOf(e));
        e.printStackTrace();
    }

    public void notifyImageChanged(String fileId, String image) {
    }

    // ---------------------------------------- voice

    public void setError(String message) {
        Toast.show(message);
    }

    public Observable<Optional<ProgramFile>> adjustVoice(View view, ProgramFile mediaItem) {

        // A PublishSubject: callers only see events sent after they subscribe. It emits the media
        // item, or an empty Optional for the whole project, after each mute change or volume send,
        // and completes when the popup is dismissed.
        PublishSubject<Optional<ProgramFile>> result = PublishSubject.create();

        View linearLayout = View.inflate(mContext, R.layout.layout_popup_voice, null);

        ImageView img_viceMute = linearLayout.findViewById(R.id.btn_mute);
        SeekBar barVoice = linearLayout.findViewById(R.id.seek_bar);

        if (mediaItem == null) {
            barVoice.setProgress(mProjectInfo.getVolume());
            // For the whole project the mute icon is selected when muted or when the volume is 0.
            img_viceMute.setSelected(mProjectInfo.isMute() || mProjectInfo.getVolume() == 0);
        } else {
            // The live volume is fetched in the background while the cached value is shown at
            // once, so the bar may jump when the reply arrives; errors are ignored.
            wsClient.send(KommanderMsg.getVolume(mediaItem.getId()), JSONObject.class).subscribe(
                    jsonObjectOptional -> {
                        JSONObject jsonObject = jsonObjectOptional.get();
                        mediaItem.setVolume(jsonObject.getInt("volume"));
                        barVoice.setProgress(mediaItem.getVolume());
                    }, throwable -> {
            });
            barVoice.setProgress(mediaItem.getVolume());
            img_viceMute.setSelected(mediaItem.isbMute());
        }

        img_viceMute.setOnClickListener(v -> {
                    boolean isMute;
                    KommanderMsg kommanderMsg;
                    if (mediaItem == null) {
                        // Toggles from the stored flag; the model and icon change only after the
                        // device accepts the message.
                        isMute = !mProjectInfo.isMute();
                        kommanderMsg = KommanderMsg.mute(isMute);
                    } else {
                        isMute = !mediaItem.isbMute();
                        kommanderMsg = KommanderMsg.muteMedia(mediaItem.getId(), isMute);
                    }
                    boolean finalIsMute = isMute;
                    wsClient.send(kommanderMsg, Object.class)
                            .subscribe(objectOptional -> {
                                if (mediaItem == null) {
                                    mProjectInfo.setMute(finalIsMute);
                                    img_viceMute.setSelected(finalIsMute);
                                } else {
                                    mediaItem.setbMute(finalIsMute);
                                    img_viceMute.setSelected(finalIsMute);
                                }
                                result.onNext(Optional.ofNullable(mediaItem));
                            }, throwable -> setError(throwable));
                }
        );

        barVoice.setOnSeekBarChangeListener(new DelayOnSeekBarChangeListener() {
            @Override
            public Observable getObservable() {
                int progress = barVoice.getProgress();
                KommanderMsg kommanderMsg;
                if (mediaItem == null) {
                    // No message is sent when the bar matches the stored volume.
                    if (mProjectInfo.getVolume() == progress) {
                        return Observable.empty();
                    }
                    kommanderMsg = KommanderMsg.volume(progress);
                } else {
                    if (mediaItem.getVolume() == progress) {
                        return Observable.empty();
                    }
                    kommanderMsg = KommanderMsg.setVolume(mediaItem.getId(), progress);
                }
                return wsClient.send(kommanderMsg, Object.class)
                        .doOnSubscribe(disposable -> {
                            if (mediaItem == null) {
                                mProjectInfo.setVolume(progress);
                                mProjectInfo.setMute(progress == 0);
                                img_viceMute.setSelected(mProjectInfo.isMute());
                            } else {
                                mediaItem.setVolume(progress);
                            }
                            result.onNext(Optional.ofNullable(mediaItem));
                        }).doOnError(throwable -> setError(throwable));
            }
        });

        PopupWindow popupWindow = UiHelper.popupWindow(linearLayout);
        // A transparent background replaces the popup's default one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        UiHelper.show(popupWindow, view, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Completing the subject here ends the stream that adjustVoice returned.
                result.onComplete();
            }
        });

        return result;
    }
}
