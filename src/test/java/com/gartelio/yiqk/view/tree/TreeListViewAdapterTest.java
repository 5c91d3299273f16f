/*
 * Builds a TreeListViewAdapter from annotated rows and checks which nodes the ListView shows. The
 * rows come child first and the adapter nests them by parent id; with level 1, only level 0 starts
 * open. Clicks sent through ListView.performItemClick open or close a node and reach the tree
 * click listener. Icons are checked as a closed one, a different open one, and -1 for a leaf.
 */
package com.gartelio.yiqk.view.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TreeListViewAdapterTest {

	/**
	 * The annotations tell the adapter which field is the node id, the parent id and the label;
	 * pid 0 puts A and B at the top level.
	 */
	static class Row {
		@TreeNodeId
		private int id;
		@TreeNodePid
		private int pid;
		@TreeNodeLabel
		private String name;

		Row(int id, int pid, String name) {
			this.id = id;
			this.pid = pid;
			this.name = name;
		}
	}

	static class Adapter extends TreeListViewAdapter<Row> {
		Adapter(ListView tree, Context context, List<Row> rows, int level) throws IllegalAccessException {
			super(tree, context, rows, level);
		}

		@Override
		public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
			// A new TextView per call, ignoring convertView, is enough because the test reads only
			// the adapter's items.
			TextView tv = new TextView(mContext);
			tv.setText((String) node.getName());
			return tv;
		}
	}

	/**
	 * Names of the visible nodes, in adapter order.
	 */
	private static List<String> shown(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) ((Node) adapter.getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void nodesNestUnderTheirParentsAndClicksOpenAndCloseThem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ListView list = new ListView(context);
		// Listed child first: the order of the data must not matter.
		Adapter adapter = new Adapter(list, context, Arrays.asList(new Row(3, 2, "A1a"),
				new Row(1, 0, "A"), new Row(2, 1, "A1"), new Row(4, 0, "B")), 1);
		list.setAdapter(adapter);
		final List<String> clicked = new ArrayList<String>();
		adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				clicked.add((String) node.getName());
			}
		});

		// Level 0 starts open, level 1 closed.
		assertEquals(Arrays.asList("A", "A1", "B"), shown(adapter));
		Node a1 = (Node) adapter.getItem(1);
		assertEquals(1, a1.getLevel());
		int closedIcon = a1.getIcon();
		assertNotEquals(-1, closedIcon);

		// Clicking A1 at position 1 opens it and shows its child A1a one level deeper.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("A", "A1", "A1a", "B"), shown(adapter));
		assertEquals(2, ((Node) adapter.getItem(2)).getLevel());
		assertEquals(-1, ((Node) adapter.getItem(2)).getIcon());
		assertNotEquals(closedIcon, a1.getIcon());
		assertNotEquals(-1, a1.getIcon());

		// Closing A closes A1 too, so opening A again shows A1 closed.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("A", "B"), shown(adapter));
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("A", "A1", "B"), shown(adapter));
		// The listener gets each click with the clicked node, in order.
		assertEquals(Arrays.asList("A1", "A", "A"), clicked);
	}
}
