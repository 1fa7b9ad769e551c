package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.view.contact.Contact;
import com.garremex.checkin.view.contact.SortGroupMemberAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The phone-book import list: contacts grouped under letter headers (ContactActivity). */
public class ContactListTest extends AppTest {

	@Test
	public void listPositionsMapToLetterHeadersAndContacts() {
		HashMap<Character, ArrayList<Contact>> map = new HashMap<Character, ArrayList<Contact>>();
		Contact alice = new Contact("Alice", "13800000001", "A");
		Contact amy = new Contact("Amy", "13800000002", "A");
		Contact carl = new Contact("Carl", "13900000003", "C");
		map.put('A', new ArrayList<Contact>(Arrays.asList(alice, amy)));
		map.put('C', new ArrayList<Contact>(Arrays.asList(carl)));
		SortGroupMemberAdapter adapter = new SortGroupMemberAdapter(RuntimeEnvironment.getApplication(), map);

		// A, Alice, Amy, B, C, Carl, D ... Z, #
		assertEquals(27 + 3, adapter.getCount());
		assertEquals(alice, adapter.getItemAt(1));
		assertEquals(amy, adapter.getItemAt(2));
		assertEquals(carl, adapter.getItemAt(5));
		// Position 3 is the empty B header, so it has no contact.
		assertNull(adapter.getItemAt(3));

		// the side bar jumps to a letter's header row, which cannot be tapped
		int c = adapter.getPosByChar('C');
		// A(0), Alice(1), Amy(2), B(3), C(4).
		assertEquals(4, c);
		assertTrue(adapter.isSectionHeader(c));
		assertFalse(adapter.isEnabled(c));
		assertTrue(adapter.isEnabled(5));
		// Sections count from A = 0, so C is 2.
		assertEquals(2, adapter.getSectionForPosition(5));
		// The last row is the # header, section 26.
		assertEquals(26, adapter.getSectionForPosition(adapter.getCount() - 1));
	}
}
