// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs Debian's /usr/bin/ffmpeg with the command's arguments (argv[0] is the program name and is skipped, as in the library), reading "-progress pipe:1" for the percent done.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    /** What runCommandRxJava returns: subscribing starts the command on a background thread. */
    public static class Command {
        private final String[] command;

        Command(String[] command) {
            this.command = command;
        }

        /**
         * Returns void and starts a plain thread, where the library's runCommandRxJava returns a
         * Flowable to subscribe to.
         */
        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RxFFmpegInvoke.run(command, new IFFmpegListener() {
                        @Override
                        public void onFinish() {
                            post(new Runnable() {
                                public void run() { subscriber.onFinish(); }
                            });
                        }

                        @Override
                        public void onProgress(final int progress, final long progressTime) {
                            post(new Runnable() {
                                public void run() { subscriber.onProgress(progress, progressTime); }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(final String message) {
                            post(new Runnable() {
                                public void run() { subscriber.onError(message); }
                            });
                        }

                        private void post(final Runnable r) {
                            main.post(new Runnable() {
                                public void run() {
                                    if (!subscriber.isDisposed()) r.run();
                                }
                            });
                        }
                    }, subscriber);
                }
            }, "RxFFmpeg").start();
        }
    }

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    /** Blocking; the listener is called on the calling thread. Returns ffmpeg's exit code. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        return run(command, listener, null);
    }

    static int run(String[] command, IFFmpegListener listener, RxFFmpegSubscriber owner) {
        List<String> cmd = new ArrayList<>();
        // Runs an outside ffmpeg program as a child process, where the library runs its bundled
        // ffmpeg in-process through native code.
        cmd.add("/usr/bin/ffmpeg");
        cmd.add("-nostdin");
        cmd.add("-nostats");
        cmd.add("-progress");
        cmd.add("pipe:1");
        for (int i = 1; i < command.length; i++) cmd.add(command[i]);
        final Process process;
        try {
            process = new ProcessBuilder(cmd).start();
        } catch (IOException e) {
            listener.onError(e.toString());
            return -1;
        }
        if (owner != null) owner.attach(process);
        final LinkedList<String> errTail = new LinkedList<>();
        final long[] durationUs = {limitUs(command)};
        Thread errReader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                    String line;
                    boolean seen = false;
                    while ((line = r.readLine()) != null) {
                        Matcher m = DURATION.matcher(line);
                        if (!seen && m.find()) {
                            seen = true;
                            long us = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1e6);
                            synchronized (durationUs) {
                                if (durationUs[0] <= 0 || us < durationUs[0]) durationUs[0] = us;
                            }
                        }
                        synchronized (errTail) {
                            errTail.add(line);
                            if (errTail.size() > 20) errTail.removeFirst();
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        errReader.start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        long us = Long.parseLong(line.substring(12).trim());
                        long total;
                        synchronized (durationUs) {
                            total = durationUs[0];
                        }
                        int percent = total > 0 ? (int) Math.max(0, Math.min(100, us * 100 / total)) : 0;
                        listener.onProgress(percent, us);
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
        } catch (IOException ignored) {
        }
        int code;
        try {
            code = process.waitFor();
            errReader.join();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            code = -1;
        }
        if (owner != null && owner.isDisposed()) {
            listener.onCancel();
        } else if (code == 0) {
            listener.onFinish();
        } else {
            StringBuilder sb = new StringBuilder();
            synchronized (errTail) {
                for (String s : errTail) sb.append(s).append('\n');
            }
            listener.onError(sb.toString().trim());
        }
        return code;
    }

    /** Output length asked for with -t, or -to (less -ss), in microseconds; 0 if none. */
    private static long limitUs(String[] command) {
        double t = -1, to = -1, ss = 0;
        for (int i = 1; i + 1 < command.length; i++) {
            if ("-t".equals(command[i])) t = seconds(command[i + 1]);
            else if ("-to".equals(command[i])) to = seconds(command[i + 1]);
            else if ("-ss".equals(command[i])) ss = seconds(command[i + 1]);
        }
        if (t < 0 && to >= 0) t = to - ss;
        return t > 0 ? (long) (t * 1e6) : 0;
    }

    private static double seconds(String value) {
        try {
            double s = 0;
            for (String part : value.split(":")) s = s * 60 + Double.parseDouble(part);
            return s;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
