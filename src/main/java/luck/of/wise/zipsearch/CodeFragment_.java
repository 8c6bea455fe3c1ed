/*
 * Subclass of CodeFragment that connects it to the annotation framework: onCreate installs this
 * fragment's own OnViewChangedNotifier while init_ creates the preferences, REST client and
 * adapter and registers the fragment as a listener. onCreateView keeps the content view, and
 * onViewCreated then fires onViewChanged, which binds every view field, attaches the list click
 * listener and finally calls afterViews. The remaining overrides move superclass methods between
 * threads: the two searches run on BackgroundExecutor, while result display and invalidation run
 * on the main looper through handler_. FragmentBuilder_ creates instances that carry an empty
 * argument bundle.
 */
package luck.of.wise.zipsearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import luck.of.wise.zipsearch.adapter.ZipAdapter_;
import luck.of.wise.zipsearch.data.MyPrefs_;
import luck.of.wise.zipsearch.data.Response;
import luck.of.wise.zipsearch.data.Zip;
import luck.of.wise.zipsearch.rest.RestClient_;
import luck.of.wise.zipsearch.view.ZipView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "ClassWithoutLogger", "TryFinallyCanBeTryWithResources" })
public final class CodeFragment_
    extends CodeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registerOnViewChangedListener
        // call in init_ attaches this fragment to onViewChangedNotifier_; the previous notifier is
        // restored once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so the lookups in
        // onViewChanged only work after onCreateView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Only when the superclass supplies no view is fragment_code inflated; attachToRoot is
        // false because the returned view is added to the container by the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_code, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new RestClient_();
        zipAdapter = ZipAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the listeners registered with this notifier, which here is this
        // fragment (see init_).
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editTextCode2 = ((EditText) hasViews.findViewById(R.id.editTextCode2));
        button4 = ((Button) hasViews.findViewById(R.id.button4));
        listViewZips = ((ListView) hasViews.findViewById(R.id.listViewZips));
        button0 = ((Button) hasViews.findViewById(R.id.button0));
        button3 = ((Button) hasViews.findViewById(R.id.button3));
        editTextCode5 = ((EditText) hasViews.findViewById(R.id.editTextCode5));
        button6 = ((Button) hasViews.findViewById(R.id.button6));
        linearLayoutLoading = ((LinearLayout) hasViews.findViewById(R.id.linearLayoutLoading));
        editTextCode6 = ((EditText) hasViews.findViewById(R.id.editTextCode6));
        editTextCode4 = ((EditText) hasViews.findViewById(R.id.editTextCode4));
        textViewResult = ((TextView) hasViews.findViewById(R.id.textViewResult));
        button2 = ((Button) hasViews.findViewById(R.id.button2));
        textViewLabel = ((TextView) hasViews.findViewById(R.id.textViewLabel));
        linearLayoutZip = ((LinearLayout) hasViews.findViewById(R.id.linearLayoutZip));
        button8 = ((Button) hasViews.findViewById(R.id.button8));
        button1 = ((Button) hasViews.findViewById(R.id.button1));
        zipView = ((ZipView) hasViews.findViewById(R.id.zipView));
        button9 = ((Button) hasViews.findViewById(R.id.button9));
        editTextCode1 = ((EditText) hasViews.findViewById(R.id.editTextCode1));
        linearLayoutInitial = ((LinearLayout) hasViews.findViewById(R.id.linearLayoutInitial));
        editTextCode3 = ((EditText) hasViews.findViewById(R.id.editTextCode3));
        linearLayoutResult = ((LinearLayout) hasViews.findViewById(R.id.linearLayoutResult));
        textViewCount = ((TextView) hasViews.findViewById(R.id.textViewCount));
        button7 = ((Button) hasViews.findViewById(R.id.button7));
        button5 = ((Button) hasViews.findViewById(R.id.button5));
        editTextCode0 = ((EditText) hasViews.findViewById(R.id.editTextCode0));
        {
            // The list is looked up again as an AdapterView so a click listener can be attached;
            // the null check skips this if the layout has no such id.
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.listViewZips));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's item at the clicked position is cast to Zip, so the list's
                        // adapter has to hold Zip items.
                        CodeFragment_.this.listViewZips(((Zip) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        // afterViews runs only after every field above has been assigned, so it may use any of
        // them.
        afterViews();
    }

    @Override
    public void invalidateOnUiThread() {
        // Runs at once on the main thread; from any other thread it is posted to the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            CodeFragment_.super.invalidateOnUiThread();
            return ;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CodeFragment_.super.invalidateOnUiThread();
            }

        }
        );
    }

    @Override
    public void showResponseOnUiThread(final int searchCount, final String code, final Response response) {
        // Unlike invalidateOnUiThread, this always posts, even when already on the main thread, so
        // the display runs on a later pass of the main loop.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CodeFragment_.super.showResponseOnUiThread(searchCount, code, response);
            }

        }
        );
    }

    @Override
    public void searchMoreInBackground(final int searchCount) {
        // The task has an empty id, zero delay and an empty serial, so it is queued at once
        // without any id or serial grouping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CodeFragment_.super.searchMoreInBackground(searchCount);
                } catch (Throwable e) {
                    // A failure on the executor thread is passed to the default uncaught-exception
                    // handler, so it is reported as an uncaught exception rather than lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void searchInBackground(final String code, final int searchCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // code and searchCount are final so the inner task can capture them.
                    CodeFragment_.super.searchInBackground(code, searchCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    // Builder for new instances; build attaches the bundle created in the constructor as the
    // fragment's arguments before the fragment is handed out.
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public CodeFragment build() {
            CodeFragment_ fragment_ = new CodeFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
