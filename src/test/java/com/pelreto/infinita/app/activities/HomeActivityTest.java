package com.pelreto.infinita.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.fragments.HomeFragment;
import com.pelreto.infinita.app.models.MenuSlideItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void launchFillsTheDrawerAndShowsTheRadioHome() {
        HomeActivity activity = AppHost.launch();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        AppHost.waitUntil("the drawer", () -> drawer.getAdapter() != null);

        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertEquals(R.id.wrapper_home, ((android.view.View) home.getView().getParent()).getId());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            MenuSlideItem item = (MenuSlideItem) drawer.getItemAtPosition(i);
            rows.add(item.getType() + (item.getType() == 1 ? " " + item.getValueItem() : "")
                    + (item.isIs_selected() ? " *" : ""));
        }
        // The categories come from the stub's categories feed.
        assertEquals(List.of("0", "1 VIDEO EN VIVO", "1 RADIO EN VIVO *", "3", "1 NOTICIAS", "1 ESPECTACULOS",
                "1 CONCURSOS", "1 ACERCA DE"), rows);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("Radio")));
    }
}
