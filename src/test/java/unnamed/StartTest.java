package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void startRegistersWithTheStoreAndShowsItsHome() throws Exception {
        assertTrue(Phone.log().contains("register2"));
        assertEquals(Phone.cuid(), Encoder.encode(Settings.getValue("CUID")));
        assertTrue(Phone.open("0:HOME", "Featured").entries.length > 5);
    }
}
