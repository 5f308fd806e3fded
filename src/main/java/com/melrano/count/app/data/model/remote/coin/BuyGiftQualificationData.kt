package com.melrano.count.app.data.model.remote.coin

class BuyGiftQualificationData
