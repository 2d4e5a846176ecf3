/*
 * Maps a search response made of hits, each carrying string fields, into Photo and Video models.
 * Gson binds the JSON keys named in @SerializedName to the public fields. getResult then walks the
 * hits in order and converts each one with getMedia. Numbers arrive as strings and are parsed
 * during that conversion, so a malformed number throws out of getResult instead of skipping the
 * hit.
 */
package com.synelix.vume.network.lambdas.responses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;

import java.util.ArrayList;
import java.util.List;

public class LambdaSearchMediasResponse {
    @SerializedName("hits")
    public LambdaSearchMediasResponseHits hits;

    /**
     * Needs hits and its hit list to be non-null. The result holds one entry per hit, in the order
     * received.
     */
    public ArrayList<Media> getResult() {
        return hits.getMedias();
    }

    public static class CloudSearchMedia {
        @SerializedName("id")
        public String id;

        @SerializedName("media_type")
        public String media_type;
        @SerializedName("contenturl")
        public String contenturl;
        @SerializedName("thumbnailurl")
        public String thumbnailurl;
        @SerializedName("datecreated")
        public String datecreated;
        @SerializedName("username")
        public String username;
        @SerializedName("identityid")
        public String identityid;
        @SerializedName("avatarname")
        public String avatarname;
        @SerializedName("depiction")
        public String depiction;
        @SerializedName("duration")
        public String duration;
        @SerializedName("mediadescription")
        public String mediadescription;
        @SerializedName("type")
        public String type;
        @SerializedName("title")
        public String title;
        @SerializedName("totallikescount")
        public String totallikescount;
        @SerializedName("totalviewscount")
        public String totalviewscount;
        @SerializedName("totalmessagescount")
        public String totalmessagescount;
        @SerializedName("groups")
        public String groups;
        @SerializedName("videodescription")
        public String videodescription;

    }

    public static class LambdaSearchMediasResponseHit {


        @SerializedName("fields")
        public CloudSearchMedia fields;

        public Media getMedia() {
            Media media = null;

            String media_type = fields.media_type;
            // A missing media type is treated as a video, and any value other than exactly "photo"
            // also produces a Video.
            if (media_type == null) {
                media_type = "video";
            }
            if ("photo".equals(media_type)) {
                // photo content type
                media = new Photo();
                if (fields.title != null) {
                    media.setTitle(fields.title);
                }
                if (fields.mediadescription != null) {
                    media.setMediaDescription(fields.mediadescription);
                }

                media.setIdentityId(fields.identityid);
            } else {
                // video content type
                media = new Video();
                if (fields.title != null) {
                    media.setTitle(fields.title);
                }
                if (fields.mediadescription != null) {
                    media.setMediaDescription(fields.mediadescription);
                }

                media.setIdentityId(fields.identityid);

                Video videoMedia = (Video) media; //cast now its definitely a Video
                if (fields.duration != null) {
                    // Double.parseDouble throws NumberFormatException on a non-numeric duration,
                    // such as an empty string.
                    videoMedia.setDuration(Double.parseDouble(fields.duration));
                }
            }
            media.setId(fields.id);
            media.setUsername(fields.username);
            if (fields.totallikescount != null) {
                // Counts are parsed with Integer.parseInt, so a value such as "3.0" or one beyond
                // the int range throws instead of being set.
                media.setTotalLikesCount(Integer.parseInt(fields.totallikescount));
            }
            if (fields.totalviewscount != null) {
                media.setTotalViewsCount(Integer.parseInt(fields.totalviewscount));
            }

            media.setContentUrl(fields.contenturl);
            if (fields.totalmessagescount != null) {
                media.setTotalMessagesCount(Integer.parseInt(fields.totalmessagescount));
            }
            // Only an all-digit string is used, so "12345" becomes 12345.0, while a signed or
            // decimal value is skipped and the date stays unset.
            if ((!TextUtils.isEmpty(fields.datecreated)) && (TextUtils.isDigitsOnly(fields.datecreated))) {
                media.setDateCreated(Double.valueOf(fields.datecreated));
            }
            if (fields.avatarname != null)
                media.setAvatarName(fields.avatarname);


            if (fields.type != null)
                media.setType(fields.type);

            // Exactly "public" maps to privacy 2, any other non-null group maps to 1, and a null
            // group leaves privacy at the Media default.
            if (fields.groups != null) {
                if (fields.groups.equals("public")) {
                    media.setPrivacy(2); // public
                } else {
                    media.setPrivacy(1);
                }
            }
            return media;
        }

    }


    public static class LambdaSearchMediasResponseHits {
        @SerializedName("hit")
        public List<LambdaSearchMediasResponseHit> hit;

        public ArrayList<Media> getMedias() {
            ArrayList<Media> results = new ArrayList<Media>();

            // Each hit must carry fields, since getMedia reads fields without a null check.
            for (LambdaSearchMediasResponseHit medias : hit) {
                results.add(medias.getMedia());
            }

            return results;
        }
    }
}
