/*
 * Shows the numbers of one level as cards, each with its key number and points, and lets the
 * player open only the next unsolved one. Progress is the global KeyNumber in "NumberPreferences",
 * read when a holder is created. Each row's 1-based global index is compared with it to mark the
 * row done, current or locked. The current row is highlighted during its own bind through
 * currentIndex. A tap re-reads KeyNumber: the matching row starts OperationActivity and finishes
 * the host, earlier rows show a finished message and later ones a locked message.
 */
package com.midenix.numberschallenge.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.activities.OperationActivity;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.models.Number;

import java.util.List;

public class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.MyViewHolder> {

    private List<Number> numberList;
    private Context context;
    private int lastPosition;
    private int maxNumberOfLevel;

    /**
     * -1 means no row is marked current; otherwise it holds the adapter position of the row whose
     * global index equals KeyNumber.
     */
    private int currentIndex = -1;

    /**
     * currentLevel is 1-based and offsets global indices by (currentLevel - 1) levels.
     */
    private int currentNumber, currentLevel;

    private SharedPreferences preferences;

    public OperationAdapter(Context context, List<Number> numbers, int level){
        this.context = context;
        this.numberList = numbers;
        this.currentLevel = level;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_numbers, parent, false);
        preferences = context.getSharedPreferences("NumberPreferences", Context.MODE_PRIVATE);

        maxNumberOfLevel = Utils.MaxNumbersOfLevel;
        // Read once per holder creation for drawing; the click handler reads it again.
        currentNumber = preferences.getInt("KeyNumber", 1);
        lastPosition = 0;

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        int points;

        // Utils.animate gets true when the list moves to a higher position than the last bind.
        if(position > lastPosition)
            Utils.animate(holder, true);
        else
            Utils.animate(holder, false);

        lastPosition = position;


        // With 10 numbers per level, the row at adapter position 4 on level 3 has global index 5 +
        // 20 = 25.
        int positionActual = (holder.getAdapterPosition()+1) + maxNumberOfLevel * (currentLevel-1);

        // Unlocked number: show its points and stars; locked number: hide the stars
        if(positionActual <= currentNumber){
            holder.number.setBackgroundResource(Utils.backgroundLevels(currentLevel));
            holder.row_number.setBackgroundResource(0);

            // Unlocked rows show the points stored on the model; manageStars turns them into
            // stars.
            points = numberList.get(position).getPoints();
            manageStars(holder, points);
            holder.lock.setImageResource(R.drawable.ic_done_green_24dp);

            // Only the row exactly at KeyNumber becomes current; earlier rows are plain done rows.
            if(positionActual == currentNumber)
                currentIndex = holder.getAdapterPosition();

        }else {
            holder.lock.setImageResource(R.drawable.ic_lock_outline_gray_24dp);
            // A locked row shows the most it can earn, 2 points per level, as in manageStars.
            points = currentLevel * 2;
            holder.row_number.setBackgroundResource(R.drawable.shape_number_locked);
            holder.number.setBackgroundResource(R.color.dark);
            // Stars hidden here stay hidden on a recycled holder until manageStars makes them
            // visible again.
            holder.star1.setVisibility(View.INVISIBLE);
            holder.star2.setVisibility(View.INVISIBLE);
            holder.star3.setVisibility(View.INVISIBLE);
        }

        // Set at each bind, as a recycled holder keeps another row's highlight.
        if (currentIndex == position) {
            holder.lock.setVisibility(View.GONE);
            holder.current.setVisibility(View.VISIBLE);
            // Aplicar la sobra al holder
            holder.operationCardView.setCardElevation(24f); // Ajusta el valor de la sombra

            // The reset right after use means only a row whose own bind just matched KeyNumber is
            // highlighted.
            currentIndex = -1;
        } else {
            holder.lock.setVisibility(View.VISIBLE);
            holder.current.setVisibility(View.GONE);
            // Non-current rows get the default card elevation back after a recycled holder was
            // raised to 24.
            holder.operationCardView.setCardElevation(context.getResources().getDimension(R.dimen.cardview_default_elevation));
        }

        holder.number.setText(Utils.lessThanTen(numberList.get(position).getNumber()));
        holder.operation.setText(Utils.lessThanTen(numberList.get(position).getKey_number()));

        holder.points.setText(Utils.lessThanTen(points));

        holder.operationCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Click event for each item
                int clickedPosition = holder.getAdapterPosition();
                // Same global index as above.
                int positionNumber = (clickedPosition+1) + (currentLevel - 1) * Utils.MaxNumbersOfLevel;

                // Read at tap time so the check uses the latest saved progress.
                int keyNumber = preferences.getInt("KeyNumber", 1);

                // With KeyNumber 25, global index 25 opens the operation, 24 shows the finished
                // message and 26 the locked one.
                if(positionNumber == keyNumber) {
                    int keyOperation = numberList.get(clickedPosition).getKey_number();

                    Intent intent = new Intent(context, OperationActivity.class);
                    intent.putExtra("keyNumber", keyOperation);
                    intent.putExtra("level", currentLevel);
                    intent.putExtra("maxNumbersOfLevel", Utils.MaxNumbersOfLevel);
                    // The host is finished right after starting the new screen, and context is
                    // cast to Activity there, so the adapter must be built with an Activity.
                    context.startActivity(intent);
                    ((Activity)context).finish();

                }else if(positionNumber < keyNumber)
                    Toast.makeText(context, R.string.msg_operation_finished , Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, R.string.msg_operation_locked , Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return  numberList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView operationCardView;
        TextView number, operation, points, current, textOperation;
        ImageView lock, star1, star2, star3;
        ConstraintLayout row_number;


        MyViewHolder(View itemView) {
            super(itemView);

            operationCardView = itemView.findViewById(R.id.operationCardView);
            number = itemView.findViewById(R.id.txt_number);
            operation = itemView.findViewById(R.id.txt_operation);
            points = itemView.findViewById(R.id.txt_points);
            current = itemView.findViewById(R.id.current_number);
            textOperation = itemView.findViewById(R.id.textOperation);
            star1 = itemView.findViewById(R.id.img_star1);
            star2 = itemView.findViewById(R.id.img_star2);
            star3 = itemView.findViewById(R.id.img_star3);
            lock = itemView.findViewById(R.id.img_lock);
            row_number = itemView.findViewById(R.id.row_number);

            // This listener does nothing; taps go to the card listener set in onBindViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Each operation at level n is worth at most 2n points; at level 3 the maximum is 6, so 1 to 2
     * points is one star and 3 to 4 is two. The row's three stars are shown and filled first.
     */
    private void manageStars(MyViewHolder holder, int points){

        int maxPoints = currentLevel * 2;

        // Locked rows hide the stars, so a recycled holder needs them visible again before they
        // are set.
        for (ImageView star : new ImageView[]{holder.star1, holder.star2, holder.star3}) {
            star.setVisibility(View.VISIBLE);
            star.setImageResource(R.drawable.ic_star_24dp);
        }
        if(points <= 0) { //no stars
            holder.star1.setImageResource(R.drawable.ic_star_border_gray_24dp);
            holder.star2.setImageResource(R.drawable.ic_star_border_gray_24dp);
            holder.star3.setImageResource(R.drawable.ic_star_border_gray_24dp);
        }
        else if (points <= maxPoints / 3){ //1 star
            holder.star2.setImageResource(R.drawable.ic_star_border_gray_24dp);
            holder.star3.setImageResource(R.drawable.ic_star_border_gray_24dp);
        }else if(points <= (maxPoints * 2) / 3){ //2 stars
            holder.star3.setImageResource(R.drawable.ic_star_border_gray_24dp);
        }
    }

}
