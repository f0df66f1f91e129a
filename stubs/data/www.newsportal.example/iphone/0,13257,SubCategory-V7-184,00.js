{
 "rss": {
  "channel": {
   "eng_category_title": "News",
   "eng_subcategory_title": "News flash",
   "item": [
    {
     "categoryGuid": 184,
     "category": "News flash",
     "title": "Traffic eased on the coastal road",
     "link": "http://www.newsportal.example/articles/0,7340,L-5012345,00.html",
     "isVideo": 0,
     "guid": 5012345,
     "link169": "",
     "pubDate": "15/12/2026 14:07",
     "subTitle": ""
    },
    {
     "categoryGuid": 184,
     "category": "News flash",
     "title": "Rain expected tonight in the north",
     "link": "http://www.newsportal.example/articles/0,7340,L-5012346,00.html",
     "isVideo": 0,
     "guid": 5012346,
     "link169": "",
     "pubDate": "15/12/2026 13:40",
     "subTitle": ""
    },
    {
     "categoryGuid": 184,
     "category": "News flash",
     "title": "Museum extends opening hours",
     "link": "http://www.newsportal.example/articles/0,7340,L-5012347,00.html",
     "isVideo": 0,
     "guid": 5012347,
     "link169": "",
     "pubDate": "15/12/2026 12:15",
     "subTitle": ""
    }
   ]
  }
 }
}
