/*
 * Builds the lounge's board-picker dialog and finds a board by its number. Both public entry
 * points load the lounge info through ApiCache, put a synthetic "all articles" board numbered 0 at
 * the front of the board list, and work from that list. A failed load or a board list that fails
 * checkBoardsValidation does nothing. loadBoardMenu first drops stored recent-board numbers that
 * no longer match any board, then showBoardMenu lists up to three recent boards above the full
 * list. Each entry runs a BoardSelectTask, which notifies the listener and records the board as
 * recently visited.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;
import android.support.v4.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.ArrayList;
import java.util.List;

public class BoardMenus {
    public interface BoardSelectListener {
        void onBoardSelect(Board selectedBoard);
    }

	/**
	 * boardNo only chooses which entry starts highlighted. The given context goes to preferences
	 * and the dialog, while the lounge load uses the SDK's own context.
	 */
	public static void loadBoardMenu(final Context context, final int boardNo, final BoardSelectListener listener) {
		ApiCache.loadLounge(GlinkSdk.getContext(), new RequestListener<Response>() {
			@Override
			public void onSuccess(Response response) {
				MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
				if (info.checkBoardsValidation()) {
					// Board number 0 stands for the whole lounge, the same value BoardPostAdapter
					// uses to request lounge-wide posts.
					Board allBoard = new Board(GlinkSdk.getConfig().getLoungeNo(), 0L, GlinkSdk
							.getString(R.string.articles_tab_all_article));
					List<Board> boards = new ArrayList<Board>();
					boards.add(allBoard);
					boards.addAll(info.getBoards());
                    // Pruning runs against the full list, including the synthetic board, so a
                    // stored 0 is kept.
                    pruneRecentBoards(context, boards);
					showBoardMenu(context, boards, boardNo, listener);
				}
			}

			@Override
			public void onFailure(PlugError error) {
			}
		});
	}

    public interface BoardCallback {
        void onBoardChosen(Board board);
    }

    /**
     * With a null callback no request is made. The loop does not stop at the first match, so the
     * callback fires once per board whose number matches, or never if none does.
     */
    public static void findBoardByNo(final Context context, final int boardNo, final BoardCallback callback) {
        if (callback != null) {
            ApiCache.loadLounge(GlinkSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
                    if (info.checkBoardsValidation()) {
                        Board allBoard = new Board(GlinkSdk.getConfig().getLoungeNo(), 0L, GlinkSdk
                                .getString(R.string.articles_tab_all_article));
                        List<Board> boards = new ArrayList<Board>();
                        boards.add(allBoard);
                        boards.addAll(info.getBoards());
                        for (Board board : boards) {
                            if (boardNo == board.getBoardNo()) {
                                callback.onBoardChosen(board);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                }
            });
        }
    }

	/**
	 * Recent boards appear first, then every board under the all-boards section, so a recent board
	 * is listed twice.
	 */
	public static void showBoardMenu(final Context context, final List<Board> boards, int boardNo,
	                                 final BoardSelectListener listener)
	{

		final ItemsDialog.ItemsDialogBuilder builder = ItemsDialog.createDialog();

        // 최근 방문 메뉴 추가
		List<Board> recentBoards = getRecentBoards(context, boards);

        if (recentBoards.size() > 0) {
            builder.addSection(GlinkSdk.getString(R.string.recent_board), R.drawable.cf_icon_bdrecent_s);
            for (Board recentBoard : recentBoards) {
                builder.addItem(newBoardEntry(context, recentBoard, listener));
            }
        }
        // 전체 메뉴 추가
		builder.addSection(GlinkSdk.getString(R.string.all_board), R.drawable.cf_icon_bdall_s);

		for (Board board: boards) {
			builder.addItem(newBoardEntry(context, board, listener));
			if (board.getBoardNo() == boardNo) {
				// getItemCount() - 1 is the item just added. The highlight therefore lands on the
				// entry in the all-boards section, never on the recent copy. If several boards
				// match, the last one wins.
				builder.setSelectedIndex(builder.getItemCount() - 1);
			}
		}
		builder.show(context, null);
	}

	private static Pair<String, Runnable> newBoardEntry(final Context context, final Board board,
	                                                 BoardSelectListener listener)
	{
		// The entry's label is the board name, and its action is a BoardSelectTask for that board.
		return Pair.create(board.getBoardName(), BoardSelectTask.create(listener, board, context));
	}

    /**
     * Keeps the stored recent order, skips numbers with no matching board, and stops at three. For
     * example, stored [5, 9, 2, 7, 4] with board 9 gone gives boards 5, 2 and 7.
     */
    private static List<Board> getRecentBoards(final Context context, final List<Board> allBoards) {
        List<Board> recentVisited = new ArrayList<Board>();

        List<Integer> recent = CafePrefs.getRecentBoardNos(context);
        for (Integer boardNo : recent) {
            for (Board board : allBoards) {

                if (boardNo == board.getBoardNo()) {
                    recentVisited.add(board);
                    break;
                }
            }
            // The check runs after each stored number, so the result never holds more than three
            // boards.
            if (recentVisited.size() >= 3) {
                break;
            }
        }

        return recentVisited;
    }

    /**
     * Numbers with no matching board are collected during the loop and removed from preferences in
     * a single call afterwards.
     */
    private static void pruneRecentBoards(Context context, List<Board> boards) {
        List<Integer> recent = CafePrefs.getRecentBoardNos(context);
        List<Integer> deletionCandidate = new ArrayList<Integer>();

        for (Integer boardNo : recent) {
            boolean removed = true;
            for (Board board : boards) {
                if (boardNo == board.getBoardNo()) {
                    removed = false;
                    break;
                }
            }
            if (removed) {
                deletionCandidate.add(boardNo);
            }
        }
        CafePrefs.removeRecentBoardNos(context, deletionCandidate);
    }
}
