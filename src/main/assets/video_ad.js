// Plays the ad video and reports its progress through the "android" interface of the player activity.
var countdownPaused = true;
(function () {
    var video = document.getElementById('video');
    var skip = document.getElementById('skip');
    var mute = document.getElementById('mute');
    var privacy = document.getElementById('privacy');
    var skipAt = -1, started = false, done = false, reached = 0, playedFor = 0, lastTime = 0;

    if (!privacy.getAttribute('src')) privacy.style.display = 'none';
    skip.style.display = 'none';

    window.beginVideo = function (skipSeconds, skippable) {
        skipAt = skippable ? skipSeconds : -1;
        video.play();
    };

    function close() {
        if (done) return;
        done = true;
        android.handleClickSkip();
    }

    video.addEventListener('playing', function () {
        if (started) return;
        started = true;
        android.trackStart(video.duration || 0);
        android.trackImpression();
    });
    video.addEventListener('timeupdate', function () {
        var t = video.currentTime, p = video.duration ? t / video.duration : 0;
        if (!countdownPaused && t > lastTime) playedFor += t - lastTime;
        lastTime = t;
        if (reached < 1 && p >= 0.25) { reached = 1; android.trackFirstQuartile(); }
        if (reached < 2 && p >= 0.5) { reached = 2; android.trackMidPoint(); }
        if (reached < 3 && p >= 0.75) { reached = 3; android.trackThirdQuartile(); }
        if (skipAt >= 0) {
            var left = Math.ceil(skipAt - playedFor);
            skip.style.display = 'block';
            skip.textContent = left > 0 ? 'Skip in ' + left : 'Skip';
        }
    });
    video.addEventListener('ended', function () {
        android.trackCompleteVideo();
        close();
    });
    video.addEventListener('click', function () { android.handleClickVideo(); });
    privacy.addEventListener('click', function () { android.handleClickPrivacyIcon(); });
    skip.addEventListener('click', function () {
        if (skipAt >= 0 && playedFor >= skipAt) close();
    });
    mute.addEventListener('click', function () {
        video.muted = !video.muted;
        mute.textContent = video.muted ? 'Unmute' : 'Mute';
        if (video.muted) android.muteAudio(); else android.unMuteAudio();
    });
})();
