/*
 * Checks the loading rules through the app's own classes. It covers the XML parser on a feed and
 * on an error document, and CacheManager delivering a parsed list, a raw body or a failure to the
 * listener. It also checks the order TaskComparator gives by data type and the cache policy per
 * data type. Each test starts from TestSupport.reset, so no state from an earlier test remains.
 */
package com.dravenex.boringkiller.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dravenex.boringkiller.TestSupport;
import com.dravenex.boringkiller.config.CachePolicies;
import com.dravenex.boringkiller.config.CachePolicy;
import com.dravenex.boringkiller.config.ConfigParser;
import com.dravenex.boringkiller.config.ContentType;
import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.config.ErrorPolicy;
import com.dravenex.boringkiller.ui.ContentActivity;
import com.dravenex.boringkiller.ui.feed.FeedItem;
import com.dravenex.boringkiller.ui.feed.ItemList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the loading machinery (parser, CacheManager, task order, cache policies). */
@RunWith(RobolectricTestRunner.class)
public class LoadingRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// request -> result; a failure is stored as "error:" + its ErrorPolicy
	private final Map<RequestInfo, Object> results = new HashMap<>();
	/**
	 * Both overloads write into results keyed by the RequestInfo given to load, so tests read each
	 * outcome back with the same object.
	 */
	private final LoadListener listener = new LoadListener() {
		// A null policy is stored as "error:null", which the failure cases expect.
		public void onLoaded(int what, RequestInfo data, ErrorPolicy error) {
			results.put(data, "error:" + error);
		}

		public void onLoaded(int what, RequestInfo data, Object result) {
			results.put(data, result);
		}
	};

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void configParserReadsItemsOfDataRootOnly() throws Exception {
		// Two items: the first has every field, an escaped ampersand and a sharepic of "0"; the
		// second has only an id and a sharepic.
		String xml = "<?xml version=\"1.0\"?><data><item><contentid>7</contentid><contenturl>http://h/?a=1&amp;b=2</contenturl>"
				+ "<sharecount>3</sharecount><favcount>4</favcount><bpic>http://h/b</bpic><sharetext>hi</sharetext>"
				+ "<sharepic>0</sharepic></item><item><contentid>8</contentid><sharepic>http://h/s</sharepic></item></data>";
		ItemList list = (ItemList) parse(xml);
		assertEquals(2, list.getItems().size());
		FeedItem a = (FeedItem) list.getItems().get(0), b = (FeedItem) list.getItems().get(1);
		assertEquals("7", a.getContentId());
		assertEquals("http://h/?a=1&b=2", a.getContentUrl());
		assertEquals(3, a.getShareCount());
		assertEquals(4, a.getFavCount());
		assertEquals("http://h/b", a.getBigPic());
		assertEquals("hi", a.getShareText());
		// A sharepic of "0" comes back as an empty string.
		assertEquals("", a.getSharePic());
		assertEquals("8", b.getContentId());
		assertEquals("http://h/s", b.getSharePic());

		CachePolicy error = parse("<error><msg code=\"1\">bad</msg></error>");
		// An error document may give null or an ErrorPolicy; both pass.
		assertTrue(error == null || error instanceof ErrorPolicy);
	}

	@Test
	public void cacheManagerDeliversResultOrNull() {
		CacheManager manager = CacheManager.getInstance(app);
		RequestInfo feed = new RequestInfo(DataType.xml, ContentActivity.buildContentUrl(app, 320), 0, null, null);
		feed.tag = ContentType.MAIN_ITEMS;
		RequestInfo page = new RequestInfo(DataType.request, "http://api1.appserver.example/1.0/?content_id=1&ac=page", 0, null, null);
		// The reserved .invalid domain never resolves, so this fetch fails.
		RequestInfo noHost = new RequestInfo(DataType.xml, "http://nohost.invalid/", 0, null, null);
		for (RequestInfo r : new RequestInfo[] { feed, page, noHost }) {
			manager.load(0, r, listener);
		}
		// Waits for all three results; the order they arrive in is not checked.
		TestSupport.waitFor(() -> results.size() == 3);
		assertEquals(5, ((ItemList) results.get(feed)).getItems().size());
		assertTrue(((String) results.get(page)).contains("The teacher asked why I was late."));
		assertEquals("error:null", results.get(noHost));

		// No network: the fetch is not tried.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A fresh RequestInfo, so its result becomes a fourth entry rather than replacing page's.
		RequestInfo offline = new RequestInfo(DataType.request, page.url, 0, null, null);
		manager.load(0, offline, listener);
		TestSupport.waitFor(() -> results.size() == 4);
		// No fetch is made without a network, yet the listener still gets a failure with a null
		// policy.
		assertEquals("error:null", results.get(offline));
	}

	@Test
	public void taskComparatorOrdersByDataType() {
		TaskComparator comparator = new TaskComparator();
		DownloadFuture xml = future(DataType.xml), xml2 = future(DataType.xml), image = future(DataType.image),
				html = future(DataType.html);
		// xml sorts before image and html after it. The same type compares 0, and so does a plain
		// Runnable that is not a DownloadFuture.
		assertTrue(comparator.compare(xml, image) < 0);
		assertTrue(comparator.compare(html, image) > 0);
		assertEquals(0, comparator.compare(xml, xml2));
		assertEquals(0, comparator.compare(xml, (Runnable) () -> { }));
	}

	@Test
	public void cachePolicyPerDataType() {
		// Only xml, image and raw have a policy; request and html give null.
		assertSame(CachePolicies.NO_CACHE, CachePolicies.policyFor(DataType.xml));
		assertSame(CachePolicies.ONE_WEEK, CachePolicies.policyFor(DataType.image));
		assertSame(CachePolicies.EXPIRED, CachePolicies.policyFor(DataType.raw));
		assertNull(CachePolicies.policyFor(DataType.request));
		assertNull(CachePolicies.policyFor(DataType.html));
	}

	private CachePolicy parse(String xml) throws Exception {
		return ConfigParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), ContentType.MAIN_ITEMS);
	}

	private DownloadFuture future(DataType type) {
		RequestInfo r = new RequestInfo(type, "http://api1.appserver.example/1.0/", 0, null, null);
		// Wraps a Downloader for a request of the given type; only the type differs between these
		// futures.
		return new DownloadFuture(new Downloader(app, CacheManager.getInstance(app), r, Locale.US), null);
	}
}
