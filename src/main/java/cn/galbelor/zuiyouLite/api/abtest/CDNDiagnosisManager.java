/*
 * Holds the CDN diagnosis settings and buffers diagnosis samples for three types, image, video and
 * api, uploading each type's buffer through LogService. Settings come from shared preferences at
 * construction, or from ABTestConfig when nothing is saved, and updateDiagnosis replaces and
 * persists them when a new config arrives. Callers use isEnabled and shouldSample to decide
 * whether to record, then addDiagnosisData appends a sample and starts an upload. Each type keeps
 * its own counter, threshold, list and in-flight flag, and at most one upload per type runs at a
 * time.
 */
package cn.galbelor.zuiyouLite.api.abtest;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.abtest.entity.ABCDNDiagnosis;
import cn.galbelor.zuiyouLite.api.log.LogService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CDNDiagnosisManager {
    /**
     * When this or its per-type field is null, isEnabled, shouldSample and addDiagnosisData all
     * treat that type as off.
     */
    private ABCDNDiagnosis diagnosis;
    /**
     * Sampling state per type: counters grow by the sample value on each shouldSample call and
     * thresholds step by 100; both start at 0, so the very first call for a type is sampled.
     */
    private int imageThreshold;
    private int videoThreshold;
    private int apiThreshold;
    private int imageCounter;
    private int videoCounter;
    private int apiCounter;
    /**
     * Pending samples for each type. Entries leave a list only after a successful upload.
     */
    private volatile JSONArray imageDiagnosisList;
    private volatile JSONArray videoDiagnosisList;
    private volatile JSONArray apiDiagnosisList;

    /**
     * Set while an upload for that type is in flight; read and written under this object's lock in
     * the report methods and their callbacks.
     */
    private boolean imageReporting;
    private boolean videoReporting;
    private boolean apiReporting;

    public static CDNDiagnosisManager getInstance() {
        return SingletonHolder.instance;
    }

    private CDNDiagnosisManager() {
        // A saved config takes precedence; without one, getExperiment is used, and if it has no
        // entry its default instance has null fields, leaving every type disabled.
        String saved = CacheConfig.getCommonPrefs().getString("key_diagnosis_preference", "");
        if (TextUtils.isEmpty(saved)) {
            this.diagnosis = ABTestConfig.getExperiment("cdn_diagnosis", ABCDNDiagnosis.class);
        } else {
            this.diagnosis = JSON.parseObject(saved, ABCDNDiagnosis.class);
        }
        this.imageThreshold = 0;
        this.videoThreshold = 0;
        this.apiThreshold = 0;
        this.imageCounter = 0;
        this.videoCounter = 0;
        this.apiCounter = 0;
        this.imageDiagnosisList = new JSONArray();
        this.videoDiagnosisList = new JSONArray();
        this.apiDiagnosisList = new JSONArray();
        this.imageReporting = false;
        this.videoReporting = false;
        this.apiReporting = false;
    }

    /**
     * Only the "cdn_diagnosis" key is acted on. The raw config is persisted so the constructor
     * reads it on the next start, and the round trip through a JSON string converts it to the
     * bean.
     */
    void updateDiagnosis(String type, JSONObject config) {
        if (!TextUtils.isEmpty(type) && type.equals("cdn_diagnosis") && config != null) {
            CacheConfig.getCommonPrefs().edit().putString("key_diagnosis_preference", config.toJSONString()).apply();
            this.diagnosis = JSON.parseObject(JSON.toJSONString(config), ABCDNDiagnosis.class);
        }
    }

    public boolean isEnabled(String type) {
        // Starting at 65535 sends any type matching none of the three strings to the default
        // branch. Each hash comparison is confirmed with equals, so a colliding string is not
        // mistaken for a known type. A null type throws NullPointerException at hashCode.
        char index = 65535;
        int hashCode = type.hashCode();
        if (hashCode != 96794) {
            if (hashCode != 100313435) {
                if (hashCode == 112202875 && type.equals("video")) {
                    index = 1;
                }
            } else if (type.equals("image")) {
                index = 0;
            }
        } else if (type.equals("api")) {
            index = 2;
        }
        switch (index) {
            case 0:
                // Only enable equal to 1 counts as on; 0 or any other value is off.
                if (this.diagnosis == null || this.diagnosis.image == null || this.diagnosis.image.enable != 1) {
                    return false;
                }
                return true;
            case 1:
                if (this.diagnosis == null || this.diagnosis.video == null || this.diagnosis.video.enable != 1) {
                    return false;
                }
                return true;
            case 2:
                if (this.diagnosis == null || this.diagnosis.api == null || this.diagnosis.api.enable != 1) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    // Each call adds the sample percentage to the counter; a call is sampled whenever the counter reaches the next multiple of 100
    public boolean shouldSample(String type) {
        char index = 65535;
        int hashCode = type.hashCode();
        if (hashCode != 96794) {
            if (hashCode != 100313435) {
                if (hashCode == 112202875 && type.equals("video")) {
                    index = 1;
                }
            } else if (type.equals("image")) {
                index = 0;
            }
        } else if (type.equals("api")) {
            index = 2;
        }
        switch (index) {
            case 0:
                // Unlike isEnabled this ignores enable; a zero sample turns sampling off without
                // touching the counters.
                if (this.diagnosis == null || this.diagnosis.image == null || this.diagnosis.image.sample == 0) {
                    return false;
                }
                // With sample 30: call 1 sees 0 >= 0 and is sampled (counter 30, threshold 100);
                // calls 2 to 4 raise the counter to 60, 90, 120; call 5 sees 120 >= 100 and is
                // sampled, about 30 samples per 100 calls. A sample of 100 or more samples every
                // call.
                if (this.imageCounter >= this.imageThreshold) {
                    this.imageCounter += this.diagnosis.image.sample;
                    this.imageThreshold += 100;
                    return true;
                }
                this.imageCounter += this.diagnosis.image.sample;
                return false;
            case 1:
                if (this.diagnosis == null || this.diagnosis.video == null || this.diagnosis.video.sample == 0) {
                    return false;
                }
                if (this.videoCounter >= this.videoThreshold) {
                    this.videoCounter += this.diagnosis.video.sample;
                    this.videoThreshold += 100;
                    return true;
                }
                this.videoCounter += this.diagnosis.video.sample;
                return false;
            case 2:
                if (this.diagnosis == null || this.diagnosis.api == null || this.diagnosis.api.sample == 0) {
                    return false;
                }
                if (this.apiCounter >= this.apiThreshold) {
                    this.apiCounter += this.diagnosis.api.sample;
                    this.apiThreshold += 100;
                    return true;
                }
                this.apiCounter += this.diagnosis.api.sample;
                return false;
            default:
                return false;
        }
    }

    /**
     * Synchronized so the append and the report method's flag check and snapshot run under the
     * same lock the upload callbacks take. It checks sample, not enable, and drops samples for a
     * type with no config or a zero sample.
     */
    public synchronized void addDiagnosisData(String type, JSONObject data) {
        char index = 65535;
        int hashCode = type.hashCode();
        if (hashCode != 96794) {
            if (hashCode != 100313435) {
                if (hashCode == 112202875 && type.equals("video")) {
                    index = 1;
                }
            } else if (type.equals("image")) {
                index = 0;
            }
        } else if (type.equals("api")) {
            index = 2;
        }
        switch (index) {
            case 0:
                if (this.diagnosis != null && this.diagnosis.image != null && this.diagnosis.image.sample != 0) {
                    if (this.imageDiagnosisList == null) {
                        this.imageDiagnosisList = new JSONArray();
                    }
                    this.imageDiagnosisList.add(data);
                    reportImageDiagnosis();
                    return;
                }
                return;
            case 1:
                if (this.diagnosis != null && this.diagnosis.video != null && this.diagnosis.video.sample != 0) {
                    if (this.videoDiagnosisList == null) {
                        this.videoDiagnosisList = new JSONArray();
                    }
                    this.videoDiagnosisList.add(data);
                    reportVideoDiagnosis();
                    return;
                }
                return;
            case 2:
                if (this.diagnosis != null && this.diagnosis.api != null && this.diagnosis.api.sample != 0) {
                    if (this.apiDiagnosisList == null) {
                        this.apiDiagnosisList = new JSONArray();
                    }
                    this.apiDiagnosisList.add(data);
                    reportApiDiagnosis();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uploads the whole pending image list as a "list" field. Success removes the uploaded entries. Failure
     * logs, resets the flag and keeps the entries for the next attempt.
     */
    private void reportImageDiagnosis() {
        // Returns without uploading when the list is empty or an upload is already running;
        // entries added meanwhile are sent only when a later addDiagnosisData call finds the flag
        // cleared.
        if (this.imageDiagnosisList != null && !this.imageDiagnosisList.isEmpty() && !this.imageReporting) {
            this.imageReporting = true;
            JSONObject body = new JSONObject();
            // The cloned array is what is sent, and its size tells the success callback how many
            // leading entries to remove.
            final JSONArray sent = (JSONArray) this.imageDiagnosisList.clone();
            body.put("list", sent);
            RetrofitClient.getInstance().createDiagnosisService(LogService.class)
                    .reportImageCDNDiagnosis(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportSuccess((Void) o);
                        }

                        public void onReportSuccess(Void result) {
                            // The callback runs on an io thread, so it takes the manager's lock
                            // before touching the flag and list that addDiagnosisData also uses.
                            synchronized (CDNDiagnosisManager.this) {
                                imageReporting = false;
                                // Entries are only appended at the end and only removed here, so
                                // the first sent.size() entries are exactly the ones sent; with 3
                                // sent and 2 added during the upload, 2 remain.
                                imageDiagnosisList.subList(0, sent.size()).clear();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportFailure((Throwable) o);
                        }

                        public void onReportFailure(Throwable throwable) {
                            // The entries stay queued and go out with the next upload triggered by
                            // addDiagnosisData.
                            Logger.e(throwable.getMessage());
                            synchronized (CDNDiagnosisManager.this) {
                                imageReporting = false;
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as reportImageDiagnosis, using the video list, flag and endpoint.
     */
    private void reportVideoDiagnosis() {
        if (this.videoDiagnosisList != null && !this.videoDiagnosisList.isEmpty() && !this.videoReporting) {
            this.videoReporting = true;
            JSONObject body = new JSONObject();
            final JSONArray sent = (JSONArray) this.videoDiagnosisList.clone();
            body.put("list", sent);

            RetrofitClient.getInstance().createDiagnosisService(LogService.class)
                    .reportVideoCDNDiagnosis(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportSuccess((Void) o);
                        }

                        public void onReportSuccess(Void result) {
                            synchronized (CDNDiagnosisManager.this) {
                                videoReporting = false;
                                videoDiagnosisList.subList(0, sent.size()).clear();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportFailure((Throwable) o);
                        }

                        public void onReportFailure(Throwable throwable) {
                            Logger.e(throwable.getMessage());
                            synchronized (CDNDiagnosisManager.this) {
                                videoReporting = false;
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as reportImageDiagnosis, using the api list, flag and endpoint.
     */
    private void reportApiDiagnosis() {
        if (this.apiDiagnosisList != null && !this.apiDiagnosisList.isEmpty() && !this.apiReporting) {
            this.apiReporting = true;
            JSONObject body = new JSONObject();
            final JSONArray sent = (JSONArray) this.apiDiagnosisList.clone();
            body.put("list", sent);
            RetrofitClient.getInstance().createDiagnosisService(LogService.class)
                    .reportApiCDNDiagnosis(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportSuccess((Void) o);
                        }

                        public void onReportSuccess(Void result) {
                            synchronized (CDNDiagnosisManager.this) {
                                apiReporting = false;
                                apiDiagnosisList.subList(0, sent.size()).clear();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportFailure((Throwable) o);
                        }

                        public void onReportFailure(Throwable throwable) {
                            Logger.e(throwable.getMessage());
                            synchronized (CDNDiagnosisManager.this) {
                                apiReporting = false;
                            }
                        }
                    });
        }
    }

    /**
     * The manager is built on the first getInstance call, and class initialization guarantees that
     * construction happens once.
     */
    private static class SingletonHolder {
        private static CDNDiagnosisManager instance = new CDNDiagnosisManager();
    }
}
