// MRAID for the end card: state, listeners and the hooks the player fires (ready, state change, open).
(function () {
    var listeners = {}, state = 'loading';
    function fire(name, args) {
        (listeners[name] || []).slice().forEach(function (l) { l.apply(null, args || []); });
    }
    window.mraid = {
        getVersion: function () { return '2.0'; },
        getState: function () { return state; },
        getPlacementType: function () { return 'interstitial'; },
        isViewable: function () { return state === 'default'; },
        addEventListener: function (name, l) { (listeners[name] = listeners[name] || []).push(l); },
        removeEventListener: function (name, l) {
            listeners[name] = (listeners[name] || []).filter(function (x) { return x !== l; });
        },
        open: function (url) { if (url) window.location.href = url; },
        fireMraidReadyEvent: function () { fire('ready'); },
        fireMraidStateChangeEvent: function (newState) { state = newState; fire('stateChange', [newState]); }
    };
})();
