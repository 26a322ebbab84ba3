/*
 * Builds the Hindi one-line match status shown above the scorecard, and supplies per-team score
 * strings and chasing flags from a MatchDetailsBean. getScoreSummaryUpdate picks a message by
 * format, status and innings count, and relies on the private helpers that parse "runs/wickets"
 * score strings and count Test days. getTeamScore and getTeamChasing are separate entry points,
 * and a caller can feed the flags from getTeamChasing into getTeamScore's isChasing. Every method
 * reads innings state through model.getStats(), so stats and summary must be present.
 */
package hindi.cricket.score.MatchCentre;

import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.List;

public class MatchCentreHelper {

    /**
     * Builds the string in three passes: a limited-overs block, a Test block, then a status block
     * that can append to or wrap what came before.
     */
    public static String getScoreSummaryUpdate(MatchDetailsBean model) {
        String matchFormat = model.getSummary().getFormat();
        String matchStatus = model.getSummary().getStatus();
        int inningsNumber = model.getStats().getNumberOfInnings();

        String summaryUpdate = "";

        MatchDetailsBean.Details details = model.getDetails();
        MatchDetailsBean.Summary summary = model.getSummary();

        String teamOneName = "";
        String teamTwoName = "";
        String teamOneScoreFirstInn = "";
        String teamTwoScoreFirstInn = "";
        String teamOneScoreSecondInn = "";
        String teamTwoScoreSecondInn = "";
        String info = "";
        // With no details, every team name and score stays empty, so the score parsers below
        // return 0.
        if (details != null) {
            teamOneName = details.getTeamOneName();
            teamTwoName = details.getTeamTwoName();
            teamOneScoreFirstInn = details.getTeamOneScoreFirstInn();
            teamTwoScoreFirstInn = details.getTeamTwoScoreFirstInn();
            teamOneScoreSecondInn = details.getTeamOneScoreSecondInn();
            teamTwoScoreSecondInn = details.getTeamTwoScoreSecondInn();
            info = details.getInfo();
        }
        String toss = summary.getToss();

        // The limited-overs block runs only for a started match with details present.
        if ((matchFormat.equals(MatchCentreActivity.MATCH_FORMAT_ODI) || matchFormat.equals(MatchCentreActivity.MATCH_FORMAT_T20)) && matchStatus.equals(MatchCentreActivity.MATCH_STATUS_STARTED) && details != null) {
            if (info != null && !info.equals("")) {
                summaryUpdate += info + "| ";
            }
            if (inningsNumber <= 1) {
                summaryUpdate += toss;
                // When info matches the innings resource string, the whole message built so far is
                // replaced by a chase line for team two, needing team one's first-innings runs
                // plus one, e.g. 180 gives 181.
                if (details.getInfo() !=null && details.getInfo().equals(KeedaApp.getStringResources(R.string.hindi_inning))) {
                    int reqRuns = getRunsFromScore(details.getTeamOneScoreFirstInn()) + 1;
                    summaryUpdate = teamTwoName + " को जीतने के लिए " + reqRuns + " रन की जरूरत है।";
                }
            } else if (inningsNumber == 2) {

                int teamTwoFinalScore = getRunsFromScore(details.getTeamTwoScoreFirstInn());
                // Wickets left come from team two's first-innings score, e.g. "150/7" leaves 3.
                int wicketsLeft = 10 - getWicketsFromScore(teamTwoScoreFirstInn);

                // While runs, balls and wickets all remain, the line shows runs needed in the
                // remaining balls or overs, then the required rate.
                if (details.getRequiredRuns() > 0 && details.getRequiredBalls() > 0 && wicketsLeft > 0) {
                    summaryUpdate += teamTwoName + " को " + getRemainingBallsOrOvers(details.getRequiredBalls()) +
                            details.getRequiredRuns() + " रन की जरूरत, " + wicketsLeft + " विकेट शेष हैं। | आवश्यक औसत: " + details.getRequiredRunRate();
                } else if (teamTwoFinalScore >= details.getTargetRuns()) {
                    summaryUpdate += teamTwoName + " ने मैच जीता।";
                } else if ((details.getTargetRuns() - teamTwoFinalScore) == 1 && (details.getRequiredBalls() == 0 || wicketsLeft == 0)) {
                    summaryUpdate += "मैच टाई।";
                } else if (teamTwoFinalScore <= details.getTargetRuns() && (details.getRequiredBalls() == 0 || wicketsLeft == 0)) {
                    summaryUpdate += teamOneName + " ने मैच जीता।";
                }
            }
        }

        if (matchFormat.equals(MatchCentreActivity.MATCH_FORMAT_TEST)) {

            int teamOneRunsFirstInn = getRunsFromScore(teamOneScoreFirstInn);
            int teamTwoRunsFirstInn = getRunsFromScore(teamTwoScoreFirstInn);
            int teamOneRunsSecondInn = getRunsFromScore(teamOneScoreSecondInn);
            int teamTwoRunsSecondInn = getRunsFromScore(teamTwoScoreSecondInn);
            int teamOneTotalRuns = (teamOneRunsFirstInn + teamOneRunsSecondInn);
            int teamTwoTotalRuns = (teamTwoRunsFirstInn + teamTwoRunsSecondInn);

            // A Test message is built only while the match is started, and begins with the day
            // label from getTestDay.
            if (matchStatus.equals(MatchCentreActivity.MATCH_STATUS_STARTED)) {
                String dayNumber = getTestDay(summary.getTimestamp());
                summaryUpdate += dayNumber;
                if (info != null && !info.equals("")) {
                    summaryUpdate += info + "| ";
                }
                if (inningsNumber == 1) {
                    summaryUpdate += toss;
                } else if (inningsNumber == 2) {
                    // Positive means team one leads on first innings, e.g. 300 against 250 reads
                    // as team two 50 runs behind; zero or negative reads as ahead by the absolute
                    // value.
                    int leadRuns = teamOneRunsFirstInn - teamTwoRunsFirstInn;
                    if (leadRuns > 0) {
                        summaryUpdate += teamTwoName + " " + (Math.abs(leadRuns)) + " रन से पीछे।";
                    } else {
                        summaryUpdate += teamTwoName + " " + (Math.abs(leadRuns)) + " रन से आगे।";
                    }

                } else if (inningsNumber == 3) {
                    // The third innings compares match totals, and the wording is from the side of
                    // whichever team isTeamBatting reports.
                    int leadRuns = teamOneTotalRuns - teamTwoTotalRuns;
                    if (isTeamBatting(teamOneName, model)) {
                        if (leadRuns > 0) {
                            summaryUpdate += teamOneName + " " + (Math.abs(leadRuns)) + " रन से आगे।";
                        } else {
                            summaryUpdate += teamOneName + " " + (Math.abs(leadRuns)) + " रन से पीछे।";
                        }
                    } else {
                        if (leadRuns > 0) {
                            summaryUpdate += teamTwoName + " " + (Math.abs(leadRuns)) + " रन से पीछे।";
                        } else {
                            summaryUpdate += teamTwoName + " " + (Math.abs(leadRuns)) + " रन से आगे।";
                        }
                    }
                } else if (inningsNumber == 4) {
                    assert details != null;
                    String teamChasing;
                    int wicketsLeft;
                    // The chasing team's wickets left come from its own second-innings score.
                    if (isTeamBatting(teamOneName, model)) {
                        teamChasing = teamOneName;
                        wicketsLeft = 10 - getWicketsFromScore(teamOneScoreSecondInn);
                    } else {
                        teamChasing = teamTwoName;
                        wicketsLeft = 10 - getWicketsFromScore(teamTwoScoreSecondInn);
                    }
                    summaryUpdate += teamChasing + " को जीतने के लिए " + details.getRequiredRuns() + " रन की जरूरत, " +
                            wicketsLeft + " विकेट शेष हैं।";
                }
            }
        }

        if (matchStatus.equals(MatchCentreActivity.MATCH_STATUS_NOT_STARTED)) {
            // The start time is in epoch seconds, so the current time is divided down to seconds
            // before taking the difference.
            String timeToStart = KeedaApp.getTimeDifference(summary.getTimestamp(), System.currentTimeMillis()/1000);
            if (!timeToStart.trim().equals("")) {
                summaryUpdate += KeedaApp.getStringResources(R.string.hindi_time_to_match_start) + timeToStart;
            }
            if (toss != null && !toss.equals("")) {
                // The toss goes on its own line ahead of the countdown.
                summaryUpdate = toss + "\n" + summaryUpdate;
            }
        } else if (matchStatus.equals(MatchCentreActivity.MATCH_STATUS_COMPLETED)) {
            summaryUpdate += details != null ? details.getResult() : "";
        }

        return summaryUpdate;
    }

    /**
     * Above 120 balls the remainder is shown in overs and balls, so 200 balls gives "33.2".
     */
    private static String getRemainingBallsOrOvers(int ballsRemaining) {
        String ballsOrOversRemaining = "";
        if (ballsRemaining > 120) {
            String overs = ballsRemaining / 6 + "." + ballsRemaining % 6;
            ballsOrOversRemaining += overs + " ओवर में ";
        } else {
            // At 120 balls or fewer the raw ball count is used, e.g. 36 gives "36" followed by the
            // balls word.
            ballsOrOversRemaining += ballsRemaining + " गेंदों में ";
        }
        return ballsOrOversRemaining;
    }

    private static int getRunsFromScore(String score) {
        int runs = 0;
        if (score != null && !score.equals("")) {
            try {
                // Runs are the digits before the slash, so "245/6" gives 245; text that does not
                // parse as a number leaves 0.
                runs = Integer.valueOf(score.substring(0, score.indexOf("/")));
            } catch (NumberFormatException nfe) {

            }
        }
        return runs;
    }

    private static int getWicketsFromScore(String score) {
        int wickets = 0;
        if (score != null && !score.equals("")) {
            // Wickets are whatever follows the slash, so "245/6" gives 6.
            wickets = Integer.valueOf(score.substring(score.indexOf("/") + 1));
        }
        return wickets;
    }

    public static boolean isTeamBatting(String teamName, MatchDetailsBean model) {
        int inningsNumber = model.getStats().getNumberOfInnings();
        // The current innings is the entry at index inningsNumber - 1; the bounds check returns
        // false when the count is zero or exceeds the list size.
        return inningsNumber > 0 && inningsNumber <= model.getStats().getInnings().size() &&
                teamName.equals(model.getStats().getInnings().get(inningsNumber - 1).getTeam());
    }

    private static String getTestDay(long timeStampEpoch) {
        // Whole days elapsed since the start timestamp in seconds, truncated, e.g. 30 hours ago
        // gives 1 and so day 2.
        long days = ((System.currentTimeMillis() - (1000 * timeStampEpoch)) / 1000 / 60 / 60 / 24);
        String time = "";
        if (days == 0) {
            time = KeedaApp.getStringResources(R.string.hindi_days) + " 1| ";
        } else if (days == 1) {
            time = KeedaApp.getStringResources(R.string.hindi_days) + " 2| ";
        } else if (days == 2) {
            time = KeedaApp.getStringResources(R.string.hindi_days) + " 3| ";
        } else if (days == 3) {
            time = KeedaApp.getStringResources(R.string.hindi_days) + " 4| ";
        } else if (days == 4) {
            time = KeedaApp.getStringResources(R.string.hindi_days) + " 5| ";
        } else if (days >= 5) {
            time = "";
        }
        return time;
    }

    public static String getTeamScore(MatchDetailsBean model, String scoreInningOne, String scoreInningTwo, String oversInningsOne, String oversInningsTwo, boolean isChasing, boolean isBatting) {
        int inningsNumber = model.getStats().getNumberOfInnings();

        String scoreOne = "";
        String scoreTwo = "";

        if (scoreInningOne != null && !scoreInningOne.equals("")) {
            if (inningsNumber > 2) {
                scoreOne = scoreInningOne;
            } else {
                scoreOne = scoreInningOne;
            }
        }

        // The second innings is joined with " और " only once more than two innings exist; in
        // limited overs it is dropped.
        if (scoreInningTwo != null && !scoreInningTwo.equals("")) {
            if (inningsNumber > 2) {
                scoreTwo = " और " + scoreInningTwo;
            } else {
                scoreTwo = "";
            }
        }

        String scoreStr = scoreOne + scoreTwo;
        if (isBatting && !scoreStr.equals("")) {
            // With more than two innings the overs shown are those of the second innings,
            // otherwise the first, and only a chasing side in that case gets the target appended.
            if (inningsNumber > 2) {
                scoreStr += " (" + oversInningsTwo + " " + KeedaApp.getStringResources(R.string.hindi_overs);
            } else {
                scoreStr += " (" + oversInningsOne + " " + KeedaApp.getStringResources(R.string.hindi_overs);
                if (isChasing) {
                    scoreStr += ", " + KeedaApp.getStringResources(R.string.hindi_target) + " " + model.getDetails().getTargetRuns();
                }
            }
            scoreStr += ")";
        }

        return scoreStr;
    }

    /**
     * Returns two flags, first for team one and second for team two, with false as the default for
     * every format and state not matched below.
     */
    public static List<Boolean> getTeamChasing(MatchDetailsBean model) {
        String matchFormat = model.getSummary().getFormat();
        int inningsNumber = model.getStats().getNumberOfInnings();

        ArrayList<Boolean> isChasingTeamArray = new ArrayList<>(2);

        switch (matchFormat) {
            case MatchCentreActivity.MATCH_FORMAT_ODI:
            case MatchCentreActivity.MATCH_FORMAT_T20:
                //Check if match is past first innings
                if (inningsNumber == 2) {
                    isChasingTeamArray.add(false);
                    isChasingTeamArray.add(true);
                } else {
                    isChasingTeamArray.add(false);
                    isChasingTeamArray.add(false);
                }
                break;

            case MatchCentreActivity.MATCH_FORMAT_TEST:
                //Check if team is forced to follow on
                if (inningsNumber == 4) {
                    // Follow-on is detected when the same team batted in innings two and three,
                    // which marks the first entry as chasing in the fourth innings.
                    boolean followOn = model.getStats().getInnings().get(1).getTeam().equals(model.getStats().getInnings().get(2).getTeam());
                    if (followOn) {
                        isChasingTeamArray.add(true);
                        isChasingTeamArray.add(false);
                    } else {
                        isChasingTeamArray.add(false);
                        isChasingTeamArray.add(false);
                    }
                } else {
                    isChasingTeamArray.add(false);
                    isChasingTeamArray.add(false);
                }
                break;

            default:
                isChasingTeamArray.add(false);
                isChasingTeamArray.add(false);
        }

        return isChasingTeamArray;
    }

}
