/*
 * Retrofit service with one GET call that fetches the maker list, relative to the client's base
 * URL, as an ApiResponse.
 */
package app.api;

import app.data.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MakerApi {
   @GET("android_stuff/magicvideomaker/get_magic_video_maker.json")

    Call<ApiResponse> getMakerList();
    }
