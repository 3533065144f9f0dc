/*
 * Builds the My videos rows. getView reuses or inflates an item_video row, writes the file name,
 * and asks a Picasso instance owned by this adapter for a "video" URI of the file. The nested
 * VideoRequestHandler, registered on that instance in the constructor, claims those URIs and makes
 * a mini thumbnail from the path on Picasso's worker threads; when it throws, Picasso shows
 * broken_file instead. MyVideos_Activity shuts picassoInstance down in its onDestroy.
 */
package com.hd.screenrecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/** A row per recorded file: its name and a thumbnail, or broken_file when none can be made. */
public class MyVideos_Adapter extends ArrayAdapter<File> {

    Picasso picassoInstance;

    public MyVideos_Adapter(Context context, File[] archivos) {
        super(context, 0, archivos);
        // The handler has to be registered here: a URI with the video scheme matches none of
        // Picasso's built-in handlers, so without it every row would show the error image.
        picassoInstance = new Picasso.Builder(context.getApplicationContext())
                .addRequestHandler(new VideoRequestHandler())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false);
        }
        File archivo = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_nombre)).setText(archivo.getName());
        // A recycled row keeps its previous image until this load replaces it; Picasso cancels any
        // earlier request tied to the same ImageView, so a fast scroll does not put an old
        // thumbnail in a reused row.
        picassoInstance.load(VideoRequestHandler.uri(archivo.getAbsolutePath()))
                .error(R.mipmap.broken_file)
                .into((ImageView) convertView.findViewById(R.id.iv_miniatura));
        return convertView;
    }

    /** Picasso handler for its own "video" scheme: the thumbnail of the video file at the path. */
    public static class VideoRequestHandler extends RequestHandler {

        public static final String SCHEME_VIDEO = "video";

        public static Uri uri(String filePath) {
            return Uri.fromFile(new File(filePath)).buildUpon().scheme(SCHEME_VIDEO).build();
        }

        @Override
        public boolean canHandleRequest(Request data) {
            return SCHEME_VIDEO.equals(data.uri.getScheme());
        }

        @Override
        public Result load(Request data, int networkPolicy) throws IOException {
            // createVideoThumbnail returns null when no frame can be read, as for the empty b.m4a
            // in VideosTest; the IOException then makes Picasso use the error drawable.
            Bitmap miniatura = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (miniatura == null) {
                throw new IOException("No thumbnail for " + data.uri.getPath());
            }
            return new Result(miniatura, Picasso.LoadedFrom.DISK);
        }
    }
}
