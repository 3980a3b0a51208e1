/*
 * Starts the MIDlet in the emulator and checks that its first screen is the tag form, offering
 * Открыть and Выход.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Phone;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class EntaggerStartTest {

	@Test
	public void startsOnTheTagFormAndExits() throws Exception {
		Phone phone = Phone.start("Entagger");

		Displayable form = phone.current();
		assertEquals("Редактор тегов", form.getTitle());
		assertTrue(phone.hasCommand("Открыть"));
		assertTrue(phone.hasCommand("Выход"));

		phone.press("Выход");
		// Exit shows as the bridge no longer holding this MIDlet as its current one.
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
