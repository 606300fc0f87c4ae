package com.welredor.queryengine.state;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CRDTStateTest {
    private static CRDTState parse(String json) {
        return CutoffBuilder.INSTANCE.fromJson(Json.Default.parseToJsonElement(json));
    }

    private static String write(CRDTState state) {
        return CRDTStateJson.INSTANCE.serializeState(state).toString();
    }

    @Test
    public void appendsOperationListsAndParsesBack() {
        // two elements added, the rest by max
        CRDTState merged = MungerImpl.INSTANCE.append(parse("[\"p2v\",1,2,5]"), parse("[\"p2v\",3,4,2,7]"));
        assertEquals("[\"p2v\",4.0,6.0,5.0,7.0]", write(merged));
        assertEquals(merged, parse(write(merged)));
    }

    @Test
    public void joinsWindowedGroupsAtTheLaterCutoff() {
        CRDTState merged = MungerImpl.INSTANCE.join(parse("[\"w\",10,{\"10\":[1],\"20\":[2]}]"),
                parse("[\"w\",20,{\"20\":[5],\"30\":[1]}]"));
        assertEquals(parse("[\"w\",20,{\"20\":[5],\"30\":[1]}]"), merged);
        assertEquals(merged, parse(write(merged)));
    }

    @Test
    public void deltaAppendedToTheOldStateGivesTheNewOne() {
        CRDTState before = parse("[\"p3\",1,2,3]");
        CRDTState after = parse("[\"p3\",4,2,8]");
        CRDTState delta = MungerImpl.INSTANCE.delta(before, after);
        assertEquals("[\"p3\",3.0,null,5.0]", write(delta));
        assertEquals(after, MungerImpl.INSTANCE.append(before, delta));
    }

    @Test
    public void mismatchedStatesMergeToFailures() {
        assertEquals("\"Non matching primitive strings\"", write(MungerImpl.INSTANCE.join(parse("[\"p\",1]"), parse("[\"m\",1]"))));
        assertEquals("\"non matching counts\"", write(MungerImpl.INSTANCE.join(parse("[\"u2\",null,{\"1\":[1]}]"), parse("[\"u3\",null,{\"1\":[1]}]"))));
        assertEquals("\"{bad cutoff}\"", write(parse("[\"w\",[1],{}]")));
    }
}
