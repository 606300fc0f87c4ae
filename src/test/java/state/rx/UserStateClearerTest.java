package state.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welredor.android.state.LegacyStateSynchroniserImpl;
import com.welredor.android.state.StateRepository;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStateClearerTest {
    @Test
    public void clearsTheStoredUserOnlyWhileItIsTheSameUser() {
        LegacyStateSynchroniserImpl synchroniser = new LegacyStateSynchroniserImpl(
                RuntimeEnvironment.getApplication().getSharedPreferences("state", Context.MODE_PRIVATE));
        StateRepository<Pair<String, String>> repository = synchroniser.repository;
        repository.store(new Pair<>("user-b", "{}"));

        new UserStateClearer(synchroniser, "user-a").run();
        assertEquals(new Pair<>("user-b", "{}"), repository.get());

        new UserStateClearer(synchroniser, "user-b").run();
        assertNull(repository.get());
    }
}
