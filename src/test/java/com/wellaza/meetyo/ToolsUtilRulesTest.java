/*
 * Pins two ToolsUtil rules with worked cases. calcAge counts only whole years and rejects dates it
 * cannot parse. setLove_status turns relationship codes into their Chinese texts.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.wellaza.meetyo.tools.ToolsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class ToolsUtilRulesTest extends AppTestSupport {

	@Test
	public void calcAgeCountsWholeYearsUntilTheBirthdayIsReached() throws Exception {
		// Birthdays twenty years back, shifted: one month ago gives 20, and today gives 20 because
		// a birthday reached counts. Tomorrow gives 19, and next month gives 19.
		assertEquals(20, ToolsUtil.calcAge(twentyYearsAgo(Calendar.MONTH, -1)));
		assertEquals(20, ToolsUtil.calcAge(twentyYearsAgo(Calendar.DATE, 0)));
		assertEquals(19, ToolsUtil.calcAge(twentyYearsAgo(Calendar.DATE, 1)));
		assertEquals(19, ToolsUtil.calcAge(twentyYearsAgo(Calendar.MONTH, 1)));
		try {
			// A date written with slashes must throw ParseException rather than give an age.
			ToolsUtil.calcAge("1995/05/20");
			fail("no ParseException");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void loveStatusCodesBecomeTheirTexts() {
		// Both -1 and 0 map to 保密. An unknown code such as 7 comes back unchanged, and null gives
		// null.
		String[] codes = { "-1", "0", "1", "2", "3", "4", "7" };
		String[] texts = { "保密", "保密", "单身", "热恋", "冷战", "已婚", "7" };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(texts[i], ToolsUtil.setLove_status(codes[i]));
		}
		assertNull(ToolsUtil.setLove_status(null));
	}

	/**
	 * Moves today back twenty years, then by shift units of field, and formats the result as
	 * yyyy-MM-dd. For example, field DATE with shift 1 gives tomorrow's day twenty years ago.
	 */
	private static String twentyYearsAgo(int field, int shift) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -20);
		c.add(field, shift);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
