/*
 * Lists users as cards, each with a name cut to ten characters and an avatar drawable. A tap goes
 * to the supplied OnClickListener with the myInvitation flag and the id at the same index in
 * idUsers. userList and idUsers are parallel lists. The adapter also keeps the given email and a
 * root Firebase database reference.
 */
package com.midenix.numberschallenge.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.classes.OnClickListener;
import com.midenix.numberschallenge.models.User;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {

    /**
     * userList and idUsers must line up by index, since a tap on row i reports idUsers.get(i).
     */
    List<User> userList;
    List<String> idUsers;
    Context context;
    String myEmail;
    DatabaseReference myRef;
    private boolean myInvitation;
    private OnClickListener listener;

    public UserAdapter(Context context, List<User> userList, List<String> idUsers, String email, OnClickListener listener){

        this.userList = userList;
        this.context = context;
        this.idUsers = idUsers;
        this.myEmail = email;
        this.listener = listener;
        // Reference to the root of the default Firebase Realtime Database instance.
        this.myRef = FirebaseDatabase.getInstance().getReference();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_users, parent, false);
        // The flag is set to false whenever a holder is created and passed unchanged on each tap.
        myInvitation = false;

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        String user = userList.get(position).getUserName();

        // A 12-letter name such as "abcdefghijkl" is shown as "abcdefghij"; names up to ten
        // characters stay whole.
        if(user.length() >= 10)
            user = user.substring(0, 10);//Limitar letras

        holder.userTextView.setText(user);

        // The avatar value is used as a drawable resource id.
        holder.userImageView.setImageResource(userList.get(position).getAvatar());

        holder.userCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, so idUsers must have an entry at
                // every bound index.
                listener.onClick(myInvitation, idUsers.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        CardView userCardView;
        ImageView userImageView;
        TextView userTextView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            userCardView = itemView.findViewById(R.id.userCardView);
            userImageView = itemView.findViewById(R.id.userImageView);
            userTextView = itemView.findViewById(R.id.userTextView);

        }

        @Override
        public void onClick(View view) {

        }
    }
}
