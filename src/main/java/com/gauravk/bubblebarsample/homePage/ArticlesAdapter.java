/*
 * Binds the home page's article list to RecyclerView rows and opens ArticleDetailsActivity when a
 * row, its title or its description is tapped. The adapter holds no data of its own. Every count,
 * bind and click reads HomeFragment.articlesListArrayList, a shared list of string maps keyed by
 * title, description, headline_image, main_image, button_name and button_link. The three click
 * listeners build the same intent with the same five extras, so the detail screen opens the same
 * way whichever part is tapped.
 */
package com.gauravk.bubblebarsample.homePage;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.fragment.HomeFragment;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticlesViewHolder> {

    /**
     * Used both for Glide loads and to start the detail activity from a click. No new-task flag is
     * added to the intent, so this must be a context that can start activities directly.
     */
    Context context;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ArticlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false so the RecyclerView attaches the row itself while the
        // parent still supplies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_row, parent, false);
        return new ArticlesViewHolder(view);


    }

    @Override
    public void onBindViewHolder(ArticlesViewHolder holder, int position) {

        // Each row map needs a non-null "headline_image"; an empty value skips the image load and
        // clears what a recycled row showed.
        if (!HomeFragment.articlesListArrayList.get(position).get("headline_image").isEmpty()) {
            Glide.with(context).load(HomeFragment.articlesListArrayList.get(position).get("headline_image")).thumbnail(1.0f).into(holder.iv_article_image);
        } else {
            Glide.clear(holder.iv_article_image);
            holder.iv_article_image.setImageDrawable(null);
        }

        // The title is set as plain text, while the description is rendered from HTML; both come
        // from the same map as the image.
        holder.tv_article_title.setText(HomeFragment.articlesListArrayList.get(position).get("title"));
        holder.tv_article_desc.setText(Html.fromHtml(HomeFragment.articlesListArrayList.get(position).get("description")));

        // The listener captures this bind's position and reads the list only when tapped, so it
        // uses whatever map sits at that index at click time.
        holder.layout_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String artTitle = HomeFragment.articlesListArrayList.get(position).get("title");
                String artDetails = HomeFragment.articlesListArrayList.get(position).get("description");
                // The detail screen receives main_image, not the headline_image shown in the row.
                String artMainImage = HomeFragment.articlesListArrayList.get(position).get("main_image");
                String buttonName = HomeFragment.articlesListArrayList.get(position).get("button_name");
                String buttonLink = HomeFragment.articlesListArrayList.get(position).get("button_link");


                // ArticleDetailsActivity calls isEmpty on mainImage, buttonName and buttonLink, so
                // those map values must be non-null.
                Intent articleDetails = new Intent(context, ArticleDetailsActivity.class);
                articleDetails.putExtra("artTitle", artTitle);
                articleDetails.putExtra("artDetails", artDetails);
                articleDetails.putExtra("mainImage", artMainImage);
                articleDetails.putExtra("buttonName", buttonName);
                articleDetails.putExtra("buttonLink", buttonLink);
                context.startActivity(articleDetails);
            }
        });



        // The text views get their own listeners with the same intent, so a tap on the description
        // also opens the details.
        holder.tv_article_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String artTitle = HomeFragment.articlesListArrayList.get(position).get("title");
                String artDetails = HomeFragment.articlesListArrayList.get(position).get("description");
                String artMainImage = HomeFragment.articlesListArrayList.get(position).get("main_image");
                String buttonName = HomeFragment.articlesListArrayList.get(position).get("button_name");
                String buttonLink = HomeFragment.articlesListArrayList.get(position).get("button_link");


                Intent articleDetails = new Intent(context, ArticleDetailsActivity.class);
                articleDetails.putExtra("artTitle", artTitle);
                articleDetails.putExtra("artDetails", artDetails);
                articleDetails.putExtra("mainImage", artMainImage);
                articleDetails.putExtra("buttonName", buttonName);
                articleDetails.putExtra("buttonLink", buttonLink);
                context.startActivity(articleDetails);
            }
        });

        // A tap on the title opens the details the same way.
        holder.tv_article_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String artTitle = HomeFragment.articlesListArrayList.get(position).get("title");
                String artDetails = HomeFragment.articlesListArrayList.get(position).get("description");
                String artMainImage = HomeFragment.articlesListArrayList.get(position).get("main_image");
                String buttonName = HomeFragment.articlesListArrayList.get(position).get("button_name");
                String buttonLink = HomeFragment.articlesListArrayList.get(position).get("button_link");


                Intent articleDetails = new Intent(context, ArticleDetailsActivity.class);
                articleDetails.putExtra("artTitle", artTitle);
                articleDetails.putExtra("artDetails", artDetails);
                articleDetails.putExtra("mainImage", artMainImage);
                articleDetails.putExtra("buttonName", buttonName);
                articleDetails.putExtra("buttonLink", buttonLink);
                context.startActivity(articleDetails);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size, so any change to that list needs a
        // notify call before the rows match it.
        return HomeFragment.articlesListArrayList.size();
    }

    /**
     * Looks up the row's views once per inflated row so later binds reuse them; layout_article is
     * the tap target for the whole row.
     */
    public class ArticlesViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout_article;
        private TextView tv_article_title, tv_article_desc;
        private ImageView iv_article_image;
        private CardView article_card;
        LinearLayout linear_layout_one;

        public ArticlesViewHolder(View itemView) {
            super(itemView);
            layout_article = itemView.findViewById(R.id.layout_article);
            iv_article_image = itemView.findViewById(R.id.iv_article_image);
            tv_article_title = itemView.findViewById(R.id.tv_article_title);
            tv_article_desc = itemView.findViewById(R.id.tv_article_desc);
            article_card = itemView.findViewById(R.id.article_card);
            linear_layout_one = itemView.findViewById(R.id.linear_layout_one);
        }
    }
}
