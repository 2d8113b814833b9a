// What the app's pages share: the data passed in the page URL, the bridge to the app and
// building the page's elements.
var params = new URLSearchParams(location.search);
var data = JSON.parse(params.get('data') || '{}');
document.documentElement.dir = params.get('languageDirection') || 'ltr';
document.documentElement.lang = params.get('languageCode') || 'en';

function send(action, object) {
  AndroidFunction.passObject(JSON.stringify({action: action, object: object || {}, params: []}));
}

function el(tag, text, onclick) {
  var e = document.createElement(tag);
  e.textContent = text;
  if (onclick) e.onclick = onclick;
  return e;
}

function fill(id, items) {
  var box = document.getElementById(id);
  box.innerHTML = '';
  items.forEach(function (e) { box.appendChild(e); });
  return box;
}

function pad(n, w) { return ('000' + n).slice(-w); }

// The download choice and Sync button for each version of a dictionary, commentary or Bible
function versionList(id, list, action) {
  fill(id, list.map(function (v) {
    var p = el('label', (v.Version || v.Name) + ' (' + (v.DownloadedDefinitions || 0) + '/' + (v.TotalDefinitions || 0) + ') ');
    var box = document.createElement('input');
    box.type = 'checkbox';
    box.checked = v.ToDownload == -1;
    box.onchange = function () { send((box.checked ? '' : 'UNMARK_') + action, {id: v.ID}); };
    p.appendChild(box);
    return p;
  })).appendChild(el('button', 'Sync', function () { send('SYNC'); }));
}

// Links verse ids (8 digits) in a text to the Bible reader
function withReferences(text) {
  var p = el('p', '');
  text.split(/\b(\d{8})\b/).forEach(function (part, i) {
    p.appendChild(i % 2 ? el('a', part, function () { send('BIBLE_REFERENCE', {verseID: part}); }) : document.createTextNode(part));
  });
  return p;
}
