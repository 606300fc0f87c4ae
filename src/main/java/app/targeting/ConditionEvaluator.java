/*
 * Decides whether targeting rules, given as parsed condition trees, apply to this device,
 * returning TRUE, FALSE or INDETERMINATE for each rule. evaluateCondition, evaluateAndList and
 * evaluateOrList recurse into one another: each collects one ProfileTrilean per field set on a
 * condition and folds that collection with NOT, AND or OR rules. The leaf checks each consult one
 * source: stored profile fields, preferences, recent locations with client POIs, clusters, or
 * stored peripherals. They reach that source by casting inner fields of the checkers built in the
 * constructor, and database reads run inside synchronized blocks on the shared DatabaseLocks
 * monitors. Every leaf check returns TRUE for a null argument, and checkAge, checkGender,
 * checkAcornCode, checkLivesIn and checkSubscription return INDETERMINATE when the stored profile
 * value is unknown.
 */
package app.targeting;

import android.content.Context;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAcornCode;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAge;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlBelongsTo;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCondition;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlConsumption;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlGender;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlHasVisited;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlLivesIn;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlLocation;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPassBy;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPeripheral;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlSubscription;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterRepository;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.storage.model.ContainerPeripheral;

import profile.ProfileStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.analytics.util.ListUtils;
import app.analytics.util.StringChecks;
import app.analytics.util.TimeConstants;

import org.json.JSONException;
import org.json.JSONObject;

import podcast.PodcastAdData;

import membership.MembershipChecker;

import app.data.ClusterLoader;

import database.ClientPoiDatabase;
import app.analytics.DatabaseLocks;
import database.SearchPagerFragment;
import app.analytics.ClusterDatabase;

import consumption.profile.TrileanProfileEvaluator;

import peripheral.PeripheralChecker;

import profilecheck.ProfileChecker;

import visits.ClusterChecker;

/**
 * All fields are final and set once in the constructor, so results depend only on the argument and
 * on what the checkers' stores and databases return at call time.
 */
public final class ConditionEvaluator {
    /**
     * Check methods cast inner fields of these checkers to concrete types (profileStore to
     * ProfileStore; delegate and repository to ClusterRepository), so those fields must hold those
     * types or the cast throws ClassCastException.
     */
    public final ProfileChecker profileChecker;
    public final MembershipChecker locationChecker;
    public final ClusterChecker clusterChecker;
    public final PeripheralChecker peripheralChecker;
    /**
     * Only its evaluator field is used, cast to TrileanProfileEvaluator in each consumption
     * branch.
     */
    public final PodcastAdData consumptionChecker;
    /**
     * Also read directly by checkLivesIn for the district fallback preference.
     */
    public final ClusterLoader store;

    /**
     * Every checker is built from the same context and the store passed here.
     */
    public ConditionEvaluator(Context context, ClusterLoader store) {
        this.store = store;
        this.locationChecker = new MembershipChecker(context, store);
        this.clusterChecker = new ClusterChecker(context, store);
        this.consumptionChecker = new PodcastAdData(context, store);
        this.peripheralChecker = new PeripheralChecker(context, store);
        this.profileChecker = new ProfileChecker(context, store);
    }

    // Evaluates a negated condition: any FALSE part makes the result TRUE.
    public final ProfileTrilean evaluateCondition(CvcqlCondition condition) {
        // A null condition is TRUE.
        ProfileTrilean result;
        if (condition == null) {
            result = ProfileTrilean.TRUE;
        } else {
            // Only non-null or non-empty fields add an entry, so the result reflects just the
            // clauses the condition sets; with none set, the list stays empty and the result is
            // FALSE.
            ArrayList trileanList = new ArrayList();

            CvcqlBelongsTo belongsTo = condition.getBelongsTo();
            if (belongsTo != null) {
                trileanList.add(this.checkBelongsTo(belongsTo));
            }

            if (ListUtils.isNotEmpty(condition.getCvcqlAndList())) {
                trileanList.add(this.evaluateAndList(condition.getCvcqlAndList()));
            }

            if (ListUtils.isNotEmpty(condition.getCvcqlOrList())) {
                trileanList.add(this.evaluateOrList(condition.getCvcqlOrList()));
            }

            CvcqlCondition not = condition.getCvcqlNot();
            if (not != null) {
                // A nested NOT recurses here, so NOT inside NOT inverts twice: an inner part list
                // of [TRUE] gives FALSE, and that FALSE makes the outer result TRUE.
                trileanList.add(this.evaluateCondition(not));
            }

            CvcqlHasVisited hasVisited = condition.getHasVisited();
            if (hasVisited != null) {
                trileanList.add(this.checkHasVisited(hasVisited));
            }

            CvcqlPassBy passBy = condition.getPassBy();
            if (passBy != null) {
                trileanList.add(this.checkPassBy(passBy));
            }

            CvcqlGender gender = condition.getGender();
            if (gender != null) {
                trileanList.add(this.checkGender(gender));
            }

            CvcqlAcornCode acornCode = condition.getAcornCode();
            if (acornCode != null) {
                trileanList.add(this.checkAcornCode(acornCode));
            }

            CvcqlLivesIn livesIn = condition.getLivesIn();
            if (livesIn != null) {
                trileanList.add(this.checkLivesIn(livesIn));
            }

            CvcqlSubscription subscription = condition.getSubscription();
            if (subscription != null) {
                trileanList.add(this.checkSubscription(subscription));
            }

            CvcqlConsumption consumption = condition.getConsumption();
            if (consumption != null) {
                // Consumption has no local check method; the watch-time bounds and period go
                // straight to the evaluator and its result is added as returned.
                trileanList.add(((TrileanProfileEvaluator) consumptionChecker.evaluator).evaluateWatchTime(consumption.getGreaterThan(), consumption.getLessThan(), consumption.getPeriod()));
            }

            CvcqlPeripheral peripheral = condition.getPeripheral();
            if (peripheral != null) {
                trileanList.add(this.checkPeripheral(peripheral));
            }

            CvcqlAge age = condition.getAge();
            if (age != null) {
                trileanList.add(this.checkAge(age));
            }

            // INDETERMINATE outranks everything here, so one unknown part leaves the negation
            // undecided: [FALSE, INDETERMINATE] gives INDETERMINATE.
            if (trileanList.contains(ProfileTrilean.INDETERMINATE)) {
                result = ProfileTrilean.INDETERMINATE;
            } else {
                // Otherwise the parts are negated as a group: [TRUE, TRUE] gives FALSE, [TRUE,
                // FALSE] gives TRUE.
                result = trileanList.contains(ProfileTrilean.FALSE) ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
            }
        }
        return result;
    }

    /**
     * Flattens the parts of every listed condition into one list, so each condition's own fields
     * are ANDed together as well as across conditions; a nested OR list or NOT is first reduced to
     * a single entry.
     */
    public final ProfileTrilean evaluateAndList(List<CvcqlCondition> conditions) {
        ProfileTrilean result;
        // A list that ListUtils.isNotEmpty rejects is TRUE, the neutral value for AND.
        if (!ListUtils.isNotEmpty(conditions)) {
            result = ProfileTrilean.TRUE;
        } else {
            ArrayList trileanList = new ArrayList();

            // Each element is dereferenced, so elements must be non-null; a condition with no
            // fields set adds nothing, and if no condition sets any field the empty part list
            // gives TRUE.
            for (CvcqlCondition condition : conditions) {
                CvcqlBelongsTo belongsTo = condition.getBelongsTo();
                if (belongsTo != null) {
                    trileanList.add(this.checkBelongsTo(belongsTo));
                }

                if (ListUtils.isNotEmpty(condition.getCvcqlAndList())) {
                    trileanList.add(this.evaluateAndList(condition.getCvcqlAndList()));
                }

                if (ListUtils.isNotEmpty(condition.getCvcqlOrList())) {
                    trileanList.add(this.evaluateOrList(condition.getCvcqlOrList()));
                }

                CvcqlCondition not = condition.getCvcqlNot();
                if (not != null) {
                    trileanList.add(this.evaluateCondition(not));
                }

                CvcqlHasVisited hasVisited = condition.getHasVisited();
                if (hasVisited != null) {
                    trileanList.add(this.checkHasVisited(hasVisited));
                }

                CvcqlPassBy passBy = condition.getPassBy();
                if (passBy != null) {
                    trileanList.add(this.checkPassBy(passBy));
                }

                CvcqlGender gender = condition.getGender();
                if (gender != null) {
                    trileanList.add(this.checkGender(gender));
                }

                CvcqlAcornCode acornCode = condition.getAcornCode();
                if (acornCode != null) {
                    trileanList.add(this.checkAcornCode(acornCode));
                }

                CvcqlLivesIn livesIn = condition.getLivesIn();
                if (livesIn != null) {
                    trileanList.add(this.checkLivesIn(livesIn));
                }

                CvcqlSubscription subscription = condition.getSubscription();
                if (subscription != null) {
                    trileanList.add(this.checkSubscription(subscription));
                }

                CvcqlConsumption consumption = condition.getConsumption();
                if (consumption != null) {
                    trileanList.add(((TrileanProfileEvaluator) consumptionChecker.evaluator).evaluateWatchTime(consumption.getGreaterThan(), consumption.getLessThan(), consumption.getPeriod()));
                }

                CvcqlPeripheral peripheral = condition.getPeripheral();
                if (peripheral != null) {
                    trileanList.add(this.checkPeripheral(peripheral));
                }

                CvcqlAge age = condition.getAge();
                if (age != null) {
                    trileanList.add(this.checkAge(age));
                }
            }

            // FALSE outranks INDETERMINATE: [TRUE, INDETERMINATE, FALSE] gives FALSE, [TRUE,
            // INDETERMINATE] gives INDETERMINATE, [TRUE, TRUE] gives TRUE.
            if (trileanList.contains(ProfileTrilean.FALSE)) {
                result = ProfileTrilean.FALSE;
            } else if (trileanList.contains(ProfileTrilean.INDETERMINATE)) {
                result = ProfileTrilean.INDETERMINATE;
            } else {
                result = ProfileTrilean.TRUE;
            }
        }
        return result;
    }

    /**
     * Collects parts exactly as evaluateAndList does, in one flat list, so the fields inside each
     * listed condition are ORed with one another as well as across conditions.
     */
    public final ProfileTrilean evaluateOrList(List<CvcqlCondition> conditions) {
        ProfileTrilean result;
        // An empty list gives TRUE, yet a non-empty list whose conditions set no fields leaves the
        // part list empty and falls through to FALSE.
        if (!ListUtils.isNotEmpty(conditions)) {
            result = ProfileTrilean.TRUE;
        } else {
            ArrayList trileanList = new ArrayList();

            for (CvcqlCondition condition : conditions) {
                CvcqlBelongsTo belongsTo = condition.getBelongsTo();
                if (belongsTo != null) {
                    trileanList.add(this.checkBelongsTo(belongsTo));
                }

                if (ListUtils.isNotEmpty(condition.getCvcqlAndList())) {
                    trileanList.add(this.evaluateAndList(condition.getCvcqlAndList()));
                }

                if (ListUtils.isNotEmpty(condition.getCvcqlOrList())) {
                    trileanList.add(this.evaluateOrList(condition.getCvcqlOrList()));
                }

                CvcqlCondition not = condition.getCvcqlNot();
                if (not != null) {
                    trileanList.add(this.evaluateCondition(not));
                }

                CvcqlHasVisited hasVisited = condition.getHasVisited();
                if (hasVisited != null) {
                    trileanList.add(this.checkHasVisited(hasVisited));
                }

                CvcqlPassBy passBy = condition.getPassBy();
                if (passBy != null) {
                    trileanList.add(this.checkPassBy(passBy));
                }

                CvcqlGender gender = condition.getGender();
                if (gender != null) {
                    trileanList.add(this.checkGender(gender));
                }

                CvcqlAcornCode acornCode = condition.getAcornCode();
                if (acornCode != null) {
                    trileanList.add(this.checkAcornCode(acornCode));
                }

                CvcqlLivesIn livesIn = condition.getLivesIn();
                if (livesIn != null) {
                    trileanList.add(this.checkLivesIn(livesIn));
                }

                CvcqlSubscription subscription = condition.getSubscription();
                if (subscription != null) {
                    trileanList.add(this.checkSubscription(subscription));
                }

                CvcqlConsumption consumption = condition.getConsumption();
                if (consumption != null) {
                    trileanList.add(((TrileanProfileEvaluator) consumptionChecker.evaluator).evaluateWatchTime(consumption.getGreaterThan(), consumption.getLessThan(), consumption.getPeriod()));
                }

                CvcqlPeripheral peripheral = condition.getPeripheral();
                if (peripheral != null) {
                    trileanList.add(this.checkPeripheral(peripheral));
                }

                CvcqlAge age = condition.getAge();
                if (age != null) {
                    trileanList.add(this.checkAge(age));
                }
            }

            // TRUE outranks INDETERMINATE: [FALSE, INDETERMINATE, TRUE] gives TRUE, [FALSE,
            // INDETERMINATE] gives INDETERMINATE, [FALSE] gives FALSE.
            if (trileanList.contains(ProfileTrilean.TRUE)) {
                result = ProfileTrilean.TRUE;
            } else if (trileanList.contains(ProfileTrilean.INDETERMINATE)) {
                result = ProfileTrilean.INDETERMINATE;
            } else {
                result = ProfileTrilean.FALSE;
            }
        }
        return result;
    }

    /**
     * Compares the requested range with the stored age range by exact string equality; an empty
     * requested range or a stored "-1" yields INDETERMINATE.
     */
    public final ProfileTrilean checkAge(CvcqlAge age) {
        if (age == null) {
            return ProfileTrilean.TRUE;
        }
        ProfileStore profileStore = (ProfileStore) this.profileChecker.profileStore;
        String range = age.getRange();
        if (StringChecks.isNotEmpty(range)) {
            String ageRange = profileStore.getAgeRange();
            // Example: a stored "25-34" against a requested "25-34" gives TRUE, against "35-44"
            // gives FALSE.
            if (!"-1".equals(ageRange)) {
                return ageRange.equals(range) ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
            }
        }
        return ProfileTrilean.INDETERMINATE;
    }

    /**
     * Reads "gender" from the profile JSON reached through the profile store's ClusterLoader; a
     * missing or unreadable field becomes "undefined", and any stored value other than "female",
     * "male" or "other" yields INDETERMINATE, as does an empty requested value.
     */
    public final ProfileTrilean checkGender(CvcqlGender gender) {
        if (gender == null) {
            return ProfileTrilean.TRUE;
        }
        ProfileStore profileStore = (ProfileStore) this.profileChecker.profileStore;
        String equals = gender.getEquals();
        if (StringChecks.isNotEmpty(equals)) {
            JSONObject profile = ((ClusterLoader) profileStore.store).getProfileJson();
            String value;
            if (profile.has("gender")) {
                try {
                    value = profile.getString("gender");
                } catch (JSONException e) {
                    int level = TimeConstants.LOG_LEVEL;
                    value = "undefined";
                }
            } else {
                value = "undefined";
            }
            // A stored "other" returns FALSE before any comparison, whatever value is requested.
            if ("other".equals(value)) {
                return ProfileTrilean.FALSE;
            }
            // Comparisons are case-sensitive, so a stored "Female" matches neither branch and
            // yields INDETERMINATE.
            if (value.equals("female")) {
                return "female".equals(equals) ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
            }
            if (value.equals("male")) {
                return "male".equals(equals) ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
            }
        }
        return ProfileTrilean.INDETERMINATE;
    }

    /**
     * Matches the requested integer code exactly against the stored code; a stored -1 yields
     * INDETERMINATE.
     */
    public final ProfileTrilean checkAcornCode(CvcqlAcornCode acornCode) {
        if (acornCode == null) {
            return ProfileTrilean.TRUE;
        }
        int code = ((ProfileStore) this.profileChecker.profileStore).getAcornCode();
        if (code == -1) {
            return ProfileTrilean.INDETERMINATE;
        }
        return code == acornCode.getCode() ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
    }

    public final ProfileTrilean checkLivesIn(CvcqlLivesIn livesIn) {
        if (livesIn == null) {
            return ProfileTrilean.TRUE;
        }
        // The profile district is preferred; an empty or "unknown" value falls back to the
        // IP_USER_DISTRICT preference, whose default is also "unknown".
        String district = this.profileChecker.getDistrict();
        if (!StringChecks.isNotEmpty(district) || "unknown".equals(district)) {
            district = this.store.preferences.getString("IP_USER_DISTRICT", "unknown");
            if (!StringChecks.isNotEmpty(district) || "unknown".equals(district)) {
                return ProfileTrilean.INDETERMINATE;
            }
        }
        // Exact, case-sensitive equality with the requested name.
        return district.equals(livesIn.getName()) ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
    }

    /**
     * Reads "subscription" from the profile JSON as checkGender reads "gender"; a missing,
     * unreadable, empty or "undefined" value yields INDETERMINATE, otherwise the requested level
     * must equal the stored value exactly.
     */
    public final ProfileTrilean checkSubscription(CvcqlSubscription subscription) {
        if (subscription == null) {
            return ProfileTrilean.TRUE;
        }
        JSONObject profile = ((ClusterLoader) ((ProfileStore) this.profileChecker.profileStore).store).getProfileJson();
        String value;
        if (profile.has("subscription")) {
            try {
                value = profile.getString("subscription");
            } catch (JSONException e) {
                int level = TimeConstants.LOG_LEVEL;
                value = "undefined";
            }
        } else {
            value = "undefined";
        }
        if (StringChecks.isNotEmpty(value) && !"undefined".equals(value)) {
            return subscription.getLevel().equals(value) ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
        }
        return ProfileTrilean.INDETERMINATE;
    }

    /**
     * An empty target or name is treated as no constraint and gives TRUE; the target is only
     * tested for emptiness and never reaches the lookup, which receives just the name and the
     * delegate's context.
     */
    public final ProfileTrilean checkBelongsTo(CvcqlBelongsTo belongsTo) {
        ProfileTrilean result;
        if (belongsTo == null) {
            result = ProfileTrilean.TRUE;
        } else if (!StringChecks.isNotEmpty(belongsTo.getTarget())) {
            result = ProfileTrilean.TRUE;
        } else if (!StringChecks.isNotEmpty(belongsTo.getName())) {
            result = ProfileTrilean.TRUE;
        } else {
            String name = belongsTo.getName();
            ClusterRepository delegate = (ClusterRepository) this.locationChecker.delegate;
            if (!StringChecks.isNotEmpty(name)) {
                result = ProfileTrilean.TRUE;
            } else {
                // The three-valued answer from ClusterLoader.belongsTo is returned as is.
                result = ClusterLoader.belongsTo(delegate.context, name);
            }
        }

        return result;
    }

    /**
     * Counts (location, POI) pairs closer than the radius, taken from recent recorded locations
     * and the client POIs with the requested labels, and is TRUE once the count reaches points.
     */
    public final ProfileTrilean checkPassBy(CvcqlPassBy passby) {
        if (passby == null) {
            return ProfileTrilean.TRUE;
        }
        List<String> poiList = passby.getPois();
        // Unlike a null pass-by, an empty POI list yields INDETERMINATE; no recorded locations or
        // no matching POIs later give FALSE instead.
        if (!ListUtils.isNotEmpty(poiList)) {
            return ProfileTrilean.INDETERMINATE;
        }
        int period = passby.getPeriod();
        int points = passby.getPoints();
        int radius = passby.getRadius();
        ClusterRepository repository = (ClusterRepository) this.clusterChecker.repository;
        TextUtils.join(",", poiList);
        System.nanoTime();
        // period is in days: period 7 puts the cutoff 604,800,000 ms before now.
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(period);
        // The number of locations read is capped by the MAX_PASS_BY_LOCATION_COUNT_LABEL
        // preference, 500 when unset.
        int maxLocations = repository.store.preferences.getInt("MAX_PASS_BY_LOCATION_COUNT_LABEL", 500);
        ArrayList locations = ClusterLoader.getLocationsSince(repository.context, since, maxLocations);
        boolean matched = false;
        if (ListUtils.isNotEmpty(locations)) {
            ArrayList pois;
            // Held on the shared client POI lock, so this read never overlaps other code
            // synchronized on the same monitor.
            synchronized (DatabaseLocks.clientPoiLock) {
                pois = new ClientPoiDatabase(repository.context).getPoisByLabels(poiList);
            }
            if (ListUtils.isNotEmpty(pois)) {
                // A radius below 1 metre is replaced by the PASS_BY_RADIUS_LABEL preference, 75
                // metres by default.
                if (radius < 1) {
                    radius = repository.store.preferences.getInt("PASS_BY_RADIUS_LABEL", 75);
                }
                // matchCount counts pairs, not distinct locations: with points 3, one location
                // within range of three POIs is enough, and so is one POI near three locations.
                int matchCount = 0;
                outer:
                for (ContainerLocation location : (ArrayList<ContainerLocation>) locations) {
                    for (Object item : pois) {
                        ContainerClientPoi poi = (ContainerClientPoi) item;
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        double poiLatitude = poi.getLatitude();
                        double poiLongitude = poi.getLongitude();
                        // Haversine distance in metres
                        double halfLat = Math.toRadians(poiLatitude - latitude) / 2.0;
                        double halfLon = Math.toRadians(poiLongitude - longitude) / 2.0;
                        double latTerm = Math.sin(halfLat) * Math.sin(halfLat);
                        double cosProduct = Math.cos(Math.toRadians(poiLatitude)) * Math.cos(Math.toRadians(latitude));
                        double haversine = Math.sin(halfLon) * (Math.sin(halfLon) * cosProduct) + latTerm;
                        // Central angle times the 6371 km mean Earth radius, scaled to metres;
                        // squaring and taking the root returns the non-negative value unchanged.
                        // Example: points 0.001 degrees of latitude apart are about 111 m apart,
                        // outside the 75 m default.
                        double distance = Math.sqrt(Math.pow(Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 2.0 * 6371.0 * 1000.0, 2.0));
                        // The count rises only for a pair inside the radius, and the labelled
                        // break leaves both loops at the first pair that reaches points; with
                        // points 0 or less, one close pair suffices.
                        if (distance < radius && ++matchCount >= points) {
                            matched = true;
                            break outer;
                        }
                    }
                }
                int level = TimeConstants.LOG_LEVEL;
            }
        }

        return matched ? ProfileTrilean.TRUE : ProfileTrilean.FALSE;
    }

    /**
     * TRUE as soon as any requested POI label appears among the tags of some cluster, FALSE if
     * none does; missing locations or an empty POI list impose no constraint and give TRUE.
     */
    public final ProfileTrilean checkHasVisited(CvcqlHasVisited hasvisited) {
        ProfileTrilean result;
        if (hasvisited == null) {
            result = ProfileTrilean.TRUE;
        } else {
            CvcqlLocation locations = hasvisited.getLocations();
            if (locations == null) {
                result = ProfileTrilean.TRUE;
            } else {
                List<String> poiList = locations.getPois();
                List<String> clusterTypeList = locations.getClusterTypes();
                if (!ListUtils.isNotEmpty(poiList)) {
                    result = ProfileTrilean.TRUE;
                } else {
                    // Clusters are fetched again for every label, each pass using the same type
                    // filter.
                    for (String poiLabel : poiList) {
                        ClusterRepository repository = (ClusterRepository) this.clusterChecker.repository;
                        // Types are compared as lower-case enum names, "vanilla" and "proto"; the
                        // type list must be non-null because contains is called on it.
                        boolean hasVanilla = clusterTypeList.contains(Cluster.ClusterType.VANILLA.name().toLowerCase());
                        boolean hasProto = clusterTypeList.contains(Cluster.ClusterType.PROTO.name().toLowerCase());
                        // A single requested type narrows the lookup; both or neither load every cluster
                        Cluster.ClusterType clusterType = null;
                        if (hasVanilla && !hasProto) {
                            clusterType = Cluster.ClusterType.VANILLA;
                        } else if (!hasVanilla && hasProto) {
                            clusterType = Cluster.ClusterType.PROTO;
                        }
                        List clusters;
                        if (clusterType != null) {
                            clusters = ClusterLoader.getClustersByType(repository.context, clusterType);
                        } else {
                            // Loading every cluster goes through ClusterDatabase under the shared
                            // cluster lock; the typed lookup goes through ClusterLoader and takes
                            // no lock here.
                            synchronized (DatabaseLocks.clusterLock) {
                                clusters = new ClusterDatabase(repository.context).getAllClusters();
                            }
                        }
                        clusters.size();
                        boolean found = false;
                        if (ListUtils.isNotEmpty(clusters)) {
                            for (Object item : clusters) {
                                Cluster cluster = (Cluster) item;
                                List<String> tags = cluster.getTags();
                                cluster.getLabel();
                                tags.size();
                                TextUtils.join(",", tags);
                                // Tag matching is exact string containment, so a label "cafe" does
                                // not match a tag "Cafe".
                                if (ListUtils.isNotEmpty(tags) && tags.contains(poiLabel)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            return ProfileTrilean.TRUE;
                        }
                    }

                    // Reached only after every label has been searched without a hit.
                    result = ProfileTrilean.FALSE;
                }
            }
        }

        return result;
    }

    /**
     * TRUE when the regex is found within at least one distinct stored peripheral name; an empty
     * regex or one that fails to compile gives INDETERMINATE.
     */
    public final ProfileTrilean checkPeripheral(CvcqlPeripheral peripheral) {
        if (peripheral == null) {
            return ProfileTrilean.TRUE;
        }
        ClusterRepository delegate = (ClusterRepository) this.peripheralChecker.delegate;
        String regex = peripheral.getRegex();
        ProfileTrilean result;
        if (!StringChecks.isNotEmpty(regex)) {
            result = ProfileTrilean.INDETERMINATE;
        } else {
            Context context = delegate.context;
            ArrayList peripherals;
            synchronized (DatabaseLocks.peripheralLock) {
                peripherals = new SearchPagerFragment(context).getPeripherals();
            }
            // With no stored peripherals the regex is never compiled, so even an invalid pattern
            // yields FALSE.
            if (ListUtils.isNotEmpty(peripherals)) {
                peripherals.size();
                // Duplicate names are dropped, so each distinct name is tested once.
                ArrayList names = new ArrayList<>();
                for (ContainerPeripheral stored : (ArrayList<ContainerPeripheral>) peripherals) {
                    if (!names.contains(stored.getName())) {
                        names.add(stored.getName());
                    }
                }
                names.size();
                Pattern pattern;
                try {
                    pattern = Pattern.compile(regex);
                } catch (PatternSyntaxException e) {
                    int level = TimeConstants.LOG_LEVEL;
                    return ProfileTrilean.INDETERMINATE;
                }
                // find() accepts a partial match: regex "Head" matches "My Headset"; a whole-name
                // match needs ^ and $ in the pattern.
                for (Object name : names) {
                    if (pattern.matcher((String) name).find()) {
                        return ProfileTrilean.TRUE;
                    }
                }
            }
            // Reached when no peripherals are stored or no name matched.
            result = ProfileTrilean.FALSE;
        }

        return result;
    }
}
