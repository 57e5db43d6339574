/*
 * Merges a list of MP4 files into one new file in the app's movies folder and reports the file or
 * the failure to a listener. mergeVideosWithProgress runs merge on the IO dispatcher and then
 * switches to the main dispatcher for the callback. merge opens every input, groups all tracks by
 * handler type and writes the joined movie.
 */
package com.ns.dcjh.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.mp4parser.muxer.FileRandomAccessSourceImpl
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.AppendTrack
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile

/**
 * Joins recorded MP4 segments (file:// uris, in order) into one MP4: the tracks of each kind
 * (video, sound) are appended one after another, without re-encoding.
 */
class VideoMergerNext(private val context: Context) {

    interface Listener {
        fun onCompleted(outputFile: File)
        fun onError(exception: Exception)
    }

    /** Merges off the main thread; the listener is called on the main thread. */
    suspend fun mergeVideosWithProgress(videos: List<Uri>, listener: Listener) {
        // Any exception from merge becomes the result value, so the caller's coroutine does not
        // see it and the listener gets it through onError instead.
        val result = try {
            withContext(Dispatchers.IO) { merge(videos) }
        } catch (e: Exception) {
            e
        }
        withContext(Dispatchers.Main.immediate) {
            if (result is File) listener.onCompleted(result) else listener.onError(result as Exception)
        }
    }

    private fun merge(videos: List<Uri>): File {
        val sources = mutableListOf<RandomAccessFile>()
        try {
            // uri.path is used as a plain file path, so each uri must carry a path. Each
            // RandomAccessFile is added to sources before parsing, so the finally block closes it
            // even when a later file fails.
            val movies = videos.map { uri ->
                val path = uri.path!!
                val source = RandomAccessFile(path, "r").also { sources.add(it) }
                FileInputStream(path).use { MovieCreator.build(it.channel, FileRandomAccessSourceImpl(source), path) }
            }
            val merged = Movie()
            // Tracks are grouped by handler type in input order, and each group becomes one
            // AppendTrack. For example, segments A and B that each have video and sound give two
            // tracks: A video then B video, and A sound then B sound.
            movies.flatMap { it.tracks }.groupBy { it.handler }.values
                .forEach { merged.addTrack(AppendTrack(*it.toTypedArray())) }
            // getExternalFilesDir returns null when shared storage is unavailable, and the cache
            // folder is used then; mkdirs covers a folder that does not exist yet.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.cacheDir
            dir.mkdirs()
            val output = File(dir, "video_${System.currentTimeMillis()}.mp4")
            FileOutputStream(output).use { DefaultMp4Builder().build(merged).writeContainer(it.channel) }
            return output
        } finally {
            sources.forEach { it.close() }
        }
    }
}
