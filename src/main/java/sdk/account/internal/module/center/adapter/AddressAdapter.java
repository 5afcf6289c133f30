/*
 * Binds a list of addresses to RecyclerView rows and forwards taps to one listener. The adapter
 * keeps the caller's list by reference, not a copy. After the owner changes that list, the adapter
 * has to be notified before the rows show the change. Click listeners are set anew on every bind,
 * with that row's address captured, so a tap reports the item bound last to the row.
 */
package sdk.account.internal.module.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

/**
 * One row per address: name, phone, address and a delete button.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {

    public Context context;
    public ArrayList<AddressesListRes.Address> addresses;
    /**
     * May stay null, in which case taps are ignored. Because it is read at click time, it can also
     * be set after rows are already bound.
     */
    public AddressItemListener itemListener;

    public AddressAdapter(Context context, ArrayList<AddressesListRes.Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    /** Row tap opens the address; the delete button deletes it. */
    public interface AddressItemListener {
        void onItemClick(AddressesListRes.Address address);

        void onDelete(AddressesListRes.Address address);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.xn_item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Captured as final so both listeners report this exact object, not whatever sits at the
        // position when the tap happens.
        final AddressesListRes.Address address = addresses.get(position);
        holder.name.setText(address.name);
        holder.phone.setText(address.phone);
        holder.address.setText(address.address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onItemClick(address);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onDelete(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no view searches.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public TextView name, phone, address;
        public View delete;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            address = itemView.findViewById(R.id.address);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
