/*
 * Lists member cards from the static MemberCardsFragment.memberCardsArrayList. The adapter keeps
 * no copy of its own: every bind and count reads that list, so the fragment must fill it and
 * notify the adapter. Each row shows package, item, an optional seat and the secret code. Tapping
 * a row opens MemberCardActivity with that entry's member_card_id and member_id as extras.
 */
package com.gauravk.bubblebarsample.memberCards;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.fragment.MemberCardsFragment;

public class MemberCardsAdapter extends RecyclerView.Adapter<MemberCardsAdapter.MemberCardsViewHolder> {

    /**
     * Used only to start MemberCardActivity when a row is tapped.
     */
    private Context context;

    public MemberCardsAdapter(Context context) {
        this.context = context;
    }

    public class MemberCardsViewHolder extends RecyclerView.ViewHolder {

        TextView tv_package_name, tv_seat_name, tv_ticket_name, tv_scecret_code;
        ConstraintLayout card_layout;

        public MemberCardsViewHolder(View itemView) {
            super(itemView);

            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            tv_seat_name = itemView.findViewById(R.id.tv_seat_name);
            tv_ticket_name = itemView.findViewById(R.id.tv_ticket_name);
            tv_scecret_code = itemView.findViewById(R.id.tv_scecret_code);
            card_layout = itemView.findViewById(R.id.card_layout);


        }
    }


    @Override
    public MemberCardsAdapter.MemberCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_card_row_cell, parent, false);
        return new MemberCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberCardsAdapter.MemberCardsViewHolder holder, final int position) {

        // Each map in the list is expected to hold package_name, item_name, seat_name,
        // secret_code, member_card_id and member_id.
        holder.tv_package_name.setText("Package : " + MemberCardsFragment.memberCardsArrayList.get(position).get("package_name"));
        holder.tv_ticket_name.setText("Item : " + MemberCardsFragment.memberCardsArrayList.get(position).get("item_name"));
        // seat_name must be non-null for this check. An empty string hides the seat line, for
        // example for an entry without a seat.
        if (MemberCardsFragment.memberCardsArrayList.get(position).get("seat_name").isEmpty()) {
            holder.tv_seat_name.setVisibility(View.GONE);
        } else {
            // Recycled rows may have the seat hidden from an earlier binding.
            holder.tv_seat_name.setVisibility(View.VISIBLE);
            holder.tv_seat_name.setText("Seat : " + MemberCardsFragment.memberCardsArrayList.get(position).get("seat_name"));
        }

        holder.tv_scecret_code.setText("Secret code : " + MemberCardsFragment.memberCardsArrayList.get(position).get("secret_code"));

        holder.card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click reads the list at the position captured when this row was bound, not
                // at the time of the tap.
                String memberCardID = MemberCardsFragment.memberCardsArrayList.get(position).get("member_card_id");
                String memberID = MemberCardsFragment.memberCardsArrayList.get(position).get("member_id");

                // These extra keys match the names MemberCardActivity reads in onCreate.
                Intent intent = new Intent(context, MemberCardActivity.class);
                intent.putExtra("memberCardID", memberCardID);
                intent.putExtra("memberID", memberID);
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the shared list's current size, so changes to the list show only after
        // the fragment notifies the adapter.
        return MemberCardsFragment.memberCardsArrayList.size();
    }


}
