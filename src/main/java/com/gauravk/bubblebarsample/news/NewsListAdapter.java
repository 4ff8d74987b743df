/*
 * Lists news items from the static NewsActivity.newsListArrayList, reading it on every bind and
 * count. Each row shows the title, an image loaded with Glide and the description rendered from
 * HTML. Tapping a row sends that entry's five fields to NewsDetailsActivity under the extra keys
 * it reads.
 */
package com.gauravk.bubblebarsample.news;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListViewHolder> {

    /**
     * Used for Glide requests and to start NewsDetailsActivity.
     */
    private Context context;

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    public class NewsListViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_news_image;
        TextView tv_news_title, tv_news_details;
        ConstraintLayout news_layout;

        public NewsListViewHolder(View itemView) {
            super(itemView);

            iv_news_image = itemView.findViewById(R.id.iv_news_image);
            tv_news_title = itemView.findViewById(R.id.tv_news_title);
            tv_news_details = itemView.findViewById(R.id.tv_news_details);
            news_layout = itemView.findViewById(R.id.news_layout);


        }
    }


    @Override
    public NewsListAdapter.NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_cell, parent, false);
        return new NewsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsListAdapter.NewsListViewHolder holder, final int position) {

        holder.tv_news_title.setText(NewsActivity.newsListArrayList.get(position).get("title"));
        // image must be non-null here; NewsActivity stores every key as a string from the
        // response.
        String newsImage = NewsActivity.newsListArrayList.get(position).get("image");

        // An empty image URL skips the Glide call and clears what a recycled row showed.
        if (!newsImage.isEmpty()) {
            Glide.with(context)
                    .load(newsImage)
                    .thumbnail(1f)
                    .into(holder.iv_news_image);
        } else {
            Glide.clear(holder.iv_news_image);
            holder.iv_news_image.setImageDrawable(null);
        }

        // The description is rendered from HTML, matching how NewsDetailsActivity shows it.
        holder.tv_news_details.setText(Html.fromHtml(NewsActivity.newsListArrayList.get(position).get("description")));


        holder.news_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five fields are read at tap time, at the position captured when the row was
                // bound.
                String newsTitle = NewsActivity.newsListArrayList.get(position).get("title");
                String newsImage = NewsActivity.newsListArrayList.get(position).get("image");
                String newsDetails = NewsActivity.newsListArrayList.get(position).get("description");
                String newsButtonName = NewsActivity.newsListArrayList.get(position).get("button_name");
                String newsButtonLink = NewsActivity.newsListArrayList.get(position).get("button_link");


                // These extra keys must match the names NewsDetailsActivity reads in onCreate.
                Intent intent = new Intent(context, NewsDetailsActivity.class);
                intent.putExtra("NewsImage", newsImage);
                intent.putExtra("NewsTitle", newsTitle);
                intent.putExtra("NewsDetails", newsDetails);
                intent.putExtra("buttonName", newsButtonName);
                intent.putExtra("buttonLink", newsButtonLink);

                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Mirrors the static list's size. The adapter only learns of changes through
        // NewsActivity's notify call.
        return NewsActivity.newsListArrayList.size();
    }


}
