/*
 * Binds YoutubeVideoItem objects to rows of the adapter_video layout. Each row shows a title, a
 * description and a thumbnail that Picasso loads. Tapping a row stores the item in the static
 * YTBPlayerActivity.video field and then starts that activity from the fragment. The Intent
 * carries no extras, so the chosen video passes only through that shared static field.
 */
package radios.selvedex.com.radios.Youtube;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvedex.sowl.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import radios.selvedex.com.radios.Activities.YTBPlayerActivity;
import radios.selvedex.com.radios.Fragments.DownloadMusicFragment;

/**
 * A row per video. A tap opens the video screen for that video.
 */
public class YoutubeAdapter extends RecyclerView.Adapter<YoutubeAdapter.VideoHolder> {

    private DownloadMusicFragment fragment;
    private List<YoutubeVideoItem> videos;

    public YoutubeAdapter(DownloadMusicFragment fragment, List<YoutubeVideoItem> videos) {
        this.fragment = fragment;
        // The caller's list is kept by reference, so the count and the bound rows follow later
        // changes to it.
        this.videos = videos;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        final YoutubeVideoItem video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.description.setText(video.getDescription());
        // Resets to the placeholder first because holders are recycled. Without this, a video with
        // no thumbnail would keep the image of the row's previous video.
        holder.thumbnail.setImageResource(R.drawable.item);
        if (video.getThumbnail() != null)
            Picasso.get().load(video.getThumbnail()).placeholder(R.drawable.item).into(holder.thumbnail);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before startActivity, since the Intent below carries no data.
                YTBPlayerActivity.video = video;
                fragment.startActivity(new Intent(fragment.getContext(), YTBPlayerActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, description;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            title = view.findViewById(R.id.video_title);
            description = view.findViewById(R.id.video_description);
        }
    }
}
