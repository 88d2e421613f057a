/*
 * Joins several MP4 files end to end into one output file. Each input is parsed into a Movie, and
 * its tracks are sorted into audio and video lists by handler type. Each list is then concatenated
 * into a single AppendTrack. The resulting one- or two-track movie is built into an MP4 container
 * and written through a file channel.
 */
package unnamed;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Mp4Merger {

    /**
     * 合并多个MP4文件（音轨与视轨）为一体
     * @param fileList 文件路径列表
     * @param outFile 输出文件名
     * @throws IOException
     */
    public static void mergeMp4Files(List<String> fileList, String outFile) throws IOException {
        List<Movie> movieList = new ArrayList<>();
        for (String file : fileList) {
            // Every input is parsed up front, so an unreadable file throws IOException before any
            // output is created.
            movieList.add(MovieCreator.build(file));
        }
        List<Track> videoTracks = new LinkedList<Track>();
        List<Track> audioTracks = new LinkedList<Track>();
        Iterator<Movie> iterator = movieList.iterator();
        while (iterator.hasNext()) {
            Movie tMovie = iterator.next();
            for (Track track : tMovie.getTracks()) {
                // Only "soun" and "vide" handlers are kept. Tracks of any other handler type are
                // dropped from the result.
                if ("soun".equals(track.getHandler())) {
                    audioTracks.add(track);
                }
                if ("vide".equals(track.getHandler())) {
                    videoTracks.add(track);
                }
            }
        }

        Movie mp4Movie = new Movie();
        if (!audioTracks.isEmpty()) {
            // AppendTrack joins the tracks in list order, which follows fileList order. For inputs
            // [a.mp4, b.mp4], b's audio comes right after a's audio.
            mp4Movie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }

        if (!videoTracks.isEmpty()) {
            mp4Movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }
        // With an empty fileList, or no audio or video tracks, this still builds a movie that has
        // no tracks.
        Container out = new DefaultMp4Builder().build(mp4Movie);
        FileChannel fc = new RandomAccessFile(outFile, "rw").getChannel();
        try {
            out.writeContainer(fc);
        } finally {
            // The channel is closed in finally so a failed write does not leave the output file
            // handle open.
            fc.close();
        }
    }
}
