/*
 * Shows a user menu as a list whose first row is a header with a login button and whose other rows
 * are text labels. onCreateView inflates the layout, then onActivityCreated fills the label list,
 * wraps it in an adapter that picks one of two row layouts per item, and attaches a click handler
 * that reacts only to the about entry by opening an article screen with a title and an address.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The list is looked up through the activity, so this works only once the fragment's view
        // is attached to it, which holds by onActivityCreated.
        listView = (ListView)getActivity().findViewById(R.id.contents);
        // "top" is a sentinel, not a label: getView renders it as the header row, so it must stay
        // at index 0 to appear above the labels.
        library.add("top");
        library.add("我的录音");
        library.add("我的音频");
        library.add("我的音乐");
        library.add("我的收藏");
        library.add("提提意见");
        library.add("关于彝人彝语");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.user_bottom, library){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                String item = getItem(position);

                View view;
                // Each call inflates a fresh row; the sentinel gets the header layout with its
                // login button, and any other string gets the label layout.
                if(item.compareTo("top")==0){
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.user_top, parent, false);
                    ImageView login = (ImageView)view.findViewById(R.id.loginButton);
                    login.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), UserLoginActivity.class);
                            startActivity(intent);
                        }
                    });
                }else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.user_bottom, parent, false); // item of list view
                    TextView tv = (TextView) view.findViewById(R.id.category);
                    tv.setText(item);
                }

                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The check goes by the label text, not the position; clicks on the header or on
                // other labels fall through and do nothing.
                if(library.get(position).compareTo("关于彝人彝语")==0){
                    Intent intent = new Intent(getActivity(), ArticleDisplayActivity.class);
                    intent.putExtra("title", "关于彝人彝语");
                    intent.putExtra("url", "http://www.app-site.example/about.txt");
                    startActivity(intent);
                }
            }
        });

    }

    private ListView listView;
    /**
     * Backs the adapter directly, so the click handler's positions index into it.
     */
    private List<String> library = new ArrayList<String>();
}
