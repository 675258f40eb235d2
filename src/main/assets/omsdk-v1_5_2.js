// Stand-in for the Open Measurement service script (not served): marks the page as measured, nothing more.
window.omidSessionInterface = window.omidSessionInterface || { version: '1.5.2' };
