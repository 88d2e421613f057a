/*
 * Builds an ffmpeg argument list from the Builder's fields and runs it through RxFFmpegInvoke,
 * recording any error or cancel from the callbacks and rethrowing it once the run returns. with()
 * ignores its context and returns a fresh Builder, so each clip needs its own chain of setters
 * ending in start().
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * Trims a video and changes its speed through RxFFmpeg. start() blocks until ffmpeg ends, so it
 * runs on a worker thread. The listener gets 0..1 while it runs and 2 once the output is written.
 */
public class VideoClipper {

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        public String input;
        public String output;
        /**
         * -1 means unset: a start of 0 or less adds no -ss and an end of 0 or less adds no -t, so
         * the whole input is used.
         */
        public int startTimeMs = -1;
        public int endTimeMs = -1;
        /**
         * A speed of exactly 1 adds no filters; any other value adds setpts and atempo.
         */
        public float speed = 1f;
        public FloatValueListener listener;

        public Builder setInput(String input) {
            this.input = input;
            return this;
        }

        public Builder setOutput(String output) {
            this.output = output;
            return this;
        }

        public Builder setStartTimeMs(int startTimeMs) {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Builder setEndTimeMs(int endTimeMs) {
            this.endTimeMs = endTimeMs;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setProgressListener(FloatValueListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() throws Exception {
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-y");
            // Placed before -i, so the seek applies to the input; a startTimeMs of 1500 gives "-ss
            // 1.5".
            if (startTimeMs > 0) {
                cmd.add("-ss");
                cmd.add(String.valueOf(startTimeMs / 1000f));
            }
            if (endTimeMs > 0) {
                cmd.add("-t");
                // -t takes a length, so the start is subtracted: start 1500 and end 4000 give "-t
                // 2.5", and with no start, end 4000 gives "-t 4.0", since Math.max keeps the -1
                // default from adding a millisecond.
                cmd.add(String.valueOf((endTimeMs - Math.max(startTimeMs, 0)) / 1000f));
            }
            cmd.add("-i");
            cmd.add(input);
            if (speed != 1f) {
                cmd.add("-vf");
                // For speed 2, setpts=PTS/2 halves every video timestamp while atempo=2.0 plays
                // the audio twice as fast to match.
                cmd.add("setpts=PTS/" + speed);
                cmd.add("-af");
                cmd.add("atempo=" + speed);
                // every frame kept with its timestamp scaled, as VideoProcessor does
                cmd.add("-fps_mode");
                cmd.add("passthrough");
            }
            cmd.add(output);

            // A one-element array because the anonymous listener cannot assign a local variable;
            // it is read right after runCommand, which relies on that call blocking.
            final String[] error = new String[1];
            RxFFmpegInvoke.getInstance().runCommand(cmd.toArray(new String[0]), new RxFFmpegInvoke.IFFmpegListener() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    // Negative progress is dropped and values above 100 are capped, so the
                    // listener only sees 0 to 1.
                    if (listener != null && progress >= 0) {
                        listener.onValueChanged(Math.min(progress, 100) / 100f);
                    }
                }

                @Override
                public void onCancel() {
                    error[0] = "cancelled";
                }

                @Override
                public void onError(String message) {
                    error[0] = message;
                }
            });
            if (error[0] != null) {
                throw new Exception(error[0]);
            }
            if (listener != null) {
                // Reached only when neither onError nor onCancel fired.
                listener.onValueChanged(2f);
            }
        }
    }
}
