/*
 * Turns recorder broadcasts into typed callbacks and builds the intents that carry them. Each
 * intent has the action com.rd.recorder.RECORDER_MESSAGE and an int message type, and the static
 * factories add a record mode, a source type, a result code and a text. onReceive reads those
 * extras back and routes on the type to the abstract callbacks a subclass implements; for types 3,
 * 6 and 7 it also routes on the record mode. An intent missing its extras arrives with type 0,
 * result -1 and a null text.
 */
package com.rd.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rd.recorder.log.Logger;

/*
 * 录制相关消息的广播接收器
 */
abstract class RecorderMessageReceiver extends BroadcastReceiver {

    private static final String TAG = RecorderMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent == null || !"com.rd.recorder.RECORDER_MESSAGE".equals(intent.getAction()))
                return;

            // A missing type reads as 0, which falls to the default branch and is only logged as
            // unknown.
            int messageType = intent.getIntExtra("com.rd.recorder.messageType", 0);

            // -1 marks a missing result; newStartRecordIntent sets none, so a start request seen
            // here reports -1 with a null text.
            int result = intent.getIntExtra("result", -1);

            String info = intent.getStringExtra("result_info");

            // Only a zero result is written to the recorder log; other codes reach the callbacks
            // without a log line.
            if (result == 0) {
                Logger.log("onReceive:" + result + "---" + info);
            }

            switch (messageType) {

                // Types 1, 2, 4 and 15 are accepted and produce no callback; the stop request from
                // newStopIntent is type 2 and so ends here.
                case 1:
                case 2:
                case 4:
                case 15:

                    break;

                case 3:
                    // A missing record mode reads as 0 and matches neither branch, so no callback
                    // runs; mode 2 gets the callback without context, mode 1 the one with it.
                    int recordMode = intent.getIntExtra("recordType", 0);

                    if (recordMode == 2)
                        onStartRecord(result, info);
                    else if (recordMode == 1) {
                        onStartRecordWithContext(context, result, info);
                    }

                    break;

                case 6:
                    // Type 6 is what newStartedIntent builds: mode 2 calls onPreviewStarted and
                    // mode 1 calls onStopRecordWithContext.
                    int rcMode = intent.getIntExtra("recordType", 0);

                    if (rcMode == 2)
                        onPreviewStarted(result, info);
                    else if (rcMode == 1) {
                        onStopRecordWithContext(context, result, info);
                    }

                    break;

                case 7:
                    // Type 7 is what newStoppedIntent builds: mode 2 calls onStopRecord and mode 1
                    // calls onPreviewStopped.
                    int type = intent.getIntExtra("recordType", 0);

                    if (type == 2)
                        onStopRecord(result, info);
                    else if (type == 1) {
                        onPreviewStopped(result, info);
                    }

                    break;

                case 9:
                    // Type 9 comes from newResultIntent; only its text is passed on, not its
                    // result code.
                    onRecordError(info);

                    break;

                case 10:
                    // Type 10 comes from newErrorIntent, so onStop receives that intent's fixed
                    // result of -2.
                    onStop(result);

                    break;

                case 11:
                    onRecordError(info);

                    break;

                case 12:
                    // The faces reach the callback as the text extra, not as camera face objects.
                    onFaceDetected(result, info);

                    break;

                case 13:

                    // Type 13 from newFailIntent arrives with result -23, and type 14 from
                    // newWarnMessage with result 2; both go through onError.
                    onError(result, info);

                    break;

                case 14:
                    onError(result, info);

                    break;

                default:
                    Log.e(TAG, "Unknown message type：" + messageType);
            }

        } catch (Exception ex) {
            // Any exception from reading the extras or from a subclass callback is logged here and
            // not rethrown, so it does not propagate out of onReceive.
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /*
     * 构建一条消息意图
     *
     * @param messageType 消息类型
     * @return 意图
     */
    private static Intent newMessage(int messageType) {
        // Every factory starts here, so each intent carries the action that onReceive checks for.
        Intent intent = new Intent("com.rd.recorder.RECORDER_MESSAGE");
        intent.putExtra("com.rd.recorder.messageType", messageType);
        return intent;
    }

    static Intent newStopIntent() {
        return newMessage(2);
    }

    /*
     * @param recordMode 录制模式
     */
    static Intent newStartRecordIntent(int recordMode) {
        Intent intent = newMessage(3);
        // The source type is fixed at 0 here, while the started and stopped intents take it as a
        // parameter; onReceive never reads this extra.
        intent.putExtra("recorderSourceType",
                0);
        intent.putExtra("recordType", recordMode);
        return intent;
    }

    static Intent newResultIntent(int result, String message) {
        Intent intent = newMessage(9);
        intent.putExtra("result", result);
        intent.putExtra("result_info", message);
        return intent;
    }

    static Intent newStartedIntent(int type, int recordMode, int result,
                                   String message) {
        Intent intent = newMessage(6);
        intent.putExtra("recorderSourceType", type);
        intent.putExtra("recordType", recordMode);
        intent.putExtra("result", result);
        intent.putExtra("result_info", message);
        return intent;
    }

    /*
     * @param type       录制源类型
     * @param recordMode 录制模式
     * @param result     结果
     * @param message    消息
     */
    static Intent newStoppedIntent(int type, int recordMode, int result,
                                   String message) {
        Intent intent = newMessage(7);
        intent.putExtra("recorderSourceType", type);
        intent.putExtra("recordType", recordMode);
        intent.putExtra("result", result);
        intent.putExtra("result_info", message);
        return intent;
    }

    static Intent newErrorIntent(String message) {
        Intent intent = newMessage(10);
        intent.putExtra("result", -2);
        intent.putExtra("result_info", message);
        return intent;
    }

    static Intent newFailIntent(String message) {
        Intent intent = newMessage(13);
        intent.putExtra("result",
                -23);
        intent.putExtra("result_info", message);
        return intent;
    }

    static Intent newWarnMessage(String message) {
        Intent intent = newMessage(14);
        intent.putExtra("result",
                2);
        intent.putExtra("result_info", message);
        return intent;
    }

    /*
     * 消息接收回调
     */
    public abstract void onStart(int result);

    public abstract void onStartRecord(int result, String message);

    public abstract void onStartRecordWithContext(Context context, int result,
                                                  String message);

    public abstract void onRecordError(String info);

    public abstract void onStop(int result);

    public abstract void onStopRecord(int result, String message);

    public abstract void onStopRecordWithContext(Context context, int result,
                                                 String message);

    public abstract void onPreviewStarted(int result, String info);

    public abstract void onPreviewStopped(int result, String info);

    public abstract void onFaceDetected(int result, String faces);

    public abstract void onError(int result, String info);
}
