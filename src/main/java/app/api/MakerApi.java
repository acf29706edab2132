package app.api;

import app.data.ApiResponse;

import k.n0.d_2;

public interface MakerApi {
   /**
    * Relative path, meant to sit under the trailing slash that `ApiClient` requires on `BASE_URL`.
    */
   @d_2("android_stuff/magicvideomaker/get_magic_video_maker.json")

    k.d_2<ApiResponse> getMakerList();
    }
