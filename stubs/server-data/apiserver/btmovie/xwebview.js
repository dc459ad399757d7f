// Parser script of the API server replacement: claims this server's own pages (/newmovie/page/),
// loads them as they are and, once a page has finished, reports its <video> src through an
// xwebview:// navigation.
var android = {
    parseUrl: function (url) {
        url = String(url);
        if (url.indexOf("/newmovie/page/") < 0) {
            return null;
        }
        return JSON.stringify({url: url, ua: "Mozilla/5.0 (Linux; Android 9) DYTV"});
    },
    shouldInterceptRequest: function (loadUrl, url) {
        return null;
    },
    onPageFinished: function (loadUrl, url) {
        return "javascript:(function(){var v=document.querySelector('video');"
            + "if(v&&v.src){location.href='xwebview://'+encodeURIComponent(v.src);}})()";
    }
};
